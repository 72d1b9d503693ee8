/*
 * Drives an answer-card scanning screen: an OpenCV camera view passes each frame to a worker
 * thread, which feeds a native BlockCodeScanner, while mHandler polls the scanner every 200 ms on
 * the UI thread. Each poll rebuilds per-option counts, bar heights and a list of card codes and
 * options. When the "style" extra is SCANN, a class roster is requested through
 * HttpURLConnectionManage, and its replies on mStatusHandler set up the roster state that polls
 * and submit() use. The scanner is created in onCreate before the worker starts. onDestroy stops
 * and joins that worker before releasing the scanner, so no frame is processed by a released
 * scanner.
 */
package com.sybelio.iquestion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sybelio.net.HttpURLConnectionManage;
import com.sybelio.util.Utils;
import com.sybelio.views.CustomProgressBar;
import com.sybelio.views.ViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

public class BlockCodeScannerActivity extends Activity implements
		CvCameraViewListener2, OnClickListener {
	/**
	 * Values of msg.what that mStatusHandler handles; the network manager is given that handler,
	 * so its replies arrive on the UI thread.
	 */
	public static final int ERRORCODE_SUBMIT = -3;
	public static final int ERRORCODE_GETINFO = -4;
	public static final int GETCLASSINFO_SUCCESS = 1;
	public static final int GETCLASSINFO_FAIL = -2;
	public static final int SUBMIT_SUCCESS = 2;
	public static final int SUBMIT_FAIL = -1;
	public static final int EWM_FAIL = -5;

	public static final String SKIP = "skip";
	private static final String TAG = "ljfth";
	/**
	 * Compared with the "style" intent extra in initView; any other value gives the layout without
	 * roster or submit button.
	 */
	public static final String SCANN = "scann";

	private JavaCameraView mOpenCvCameraView;
	private BlockCodeScanner mBlockCodeScanner;

	/**
	 * Single-slot hand-off between the camera callback thread and the worker thread that runs the
	 * native scanner.
	 */
	private DataProcessRunnable mDataProcessRunnable;

	/**
	 * Latest RGBA frame; null marks the first frame after start or pause, which is shown in gray
	 * and not scanned.
	 */
	private Mat mRgba = null;

	/**
	 * Per-poll count of cards by option code 0..3; code 3 is shown as A, 2 as B, 1 as C and 0 as
	 * D.
	 */
	private int[] mNum = new int[4];

	private TextView mTextA;
	private TextView mTextB;
	private TextView mTextC;
	private TextView mTextD;
	private TextView mTextTotal;

	/**
	 * Cards counted while no name map exists, per shown letter; submit() subtracts them from mNum,
	 * so those cards add nothing to the sent totals.
	 */
	private int mADelNum = 0;
	private int mBDelNum = 0;
	private int mCDelNum = 0;
	private int mDDelNum = 0;

	/**
	 * One slot per roster student, all set to -1 on load; every -1 slot gives that student a list
	 * row before cards are placed.
	 */
	private int[] mClassCards = null;

	private ImageView mViewA;
	private ImageView mViewB;
	private ImageView mViewC;
	private ImageView mViewD;
	/**
	 * Bar heights in pixels: the minimum is the bar's measured height, and the maximum is 120dp
	 * less the label's height.
	 */
	private int mViewMinHeight = 0;
	private int mViewMaxHeight = 0;
	/**
	 * Roster codes in roster order; position i matches mClassCards[i] and the i-th initial row of
	 * the poll list.
	 */
	private ArrayList<Integer> mListCode;
	private ViewAdapter mViewAdapter;
	private ListView mList;
	private Thread mDataProcessThread;
	private HttpURLConnectionManage mHttpURLConnectionManage;
	/**
	 * Latest options from the scanner; entry i belongs to card code i + 1, and values outside 0..3
	 * are skipped.
	 */
	private int[] mCards;
	private CustomProgressBar mCustomProgress;

	/**
	 * Reports success only once OpenCV is ready; it loads the native scanner library and then
	 * creates the scanner. On any other status mBlockCodeScanner stays null, which the poll and
	 * the worker thread check.
	 */
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS: {
				Log.i(TAG, "OpenCV loaded successfully");
				System.loadLibrary("block_code_scanner");
				Log.i(TAG, "block_code_scanner loaded successfully");

				mBlockCodeScanner = new BlockCodeScanner();
			}
				break;
			default: {
				super.onManagerConnected(status);
			}
				break;
			}
		}
	};

	/**
	 * Handles roster and submit replies from the network manager, all on the UI thread.
	 */
	private Handler mStatusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETCLASSINFO_SUCCESS:
				showGetDataSucceedToast();
				// msg.obj carries the class size.
				int len = (Integer) msg.obj;
				mClassCards = new int[len];
				mListCode = mHttpURLConnectionManage.getListCode();
				// The last entry of the code list sets the highest code the scanner accepts. An empty
				// class has no last entry, and once the screen is left there is no scanner.
				if (len > 0 && mBlockCodeScanner != null) {
					mBlockCodeScanner.setMaxCodeCount(mListCode.get(len - 1));
				}
				// -1 marks a student with no card yet, so the next poll gives each student an
				// empty row.
				for (int i = 0; i < mClassCards.length; i++) {
					mClassCards[i] = -1;
				}
				break;
			// Without a roster the scanning screen cannot work, so it closes.
			case GETCLASSINFO_FAIL:
				Toast.makeText(BlockCodeScannerActivity.this, "获取数据失败！",
						Toast.LENGTH_SHORT).show();
				BlockCodeScannerActivity.this.finish();
				break;
			case ERRORCODE_SUBMIT:
				Toast.makeText(BlockCodeScannerActivity.this, "提交信息失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case ERRORCODE_GETINFO:
				Toast.makeText(BlockCodeScannerActivity.this, "获取学生信息失败！",
						Toast.LENGTH_SHORT).show();
				BlockCodeScannerActivity.this.finish();
				break;
			case SUBMIT_SUCCESS:
				// Once the screen is left there is no scanner to reset, nor a window for the dialog.
				if (mBlockCodeScanner == null) {
					break;
				}
				// The dialog is shown before the reset; for a submit from the back dialog, isExit
				// is true and the screen then closes.
				showSubmitDialog();
				mBlockCodeScanner.reset();
				boolean isExit = (Boolean) msg.obj;
				if (isExit) {
					BlockCodeScannerActivity.this.finish();
				}
				break;
			case SUBMIT_FAIL:
				Toast.makeText(BlockCodeScannerActivity.this,
						"学生信息提交失败！请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			case EWM_FAIL:
				Toast.makeText(BlockCodeScannerActivity.this, "错误二维码",
						Toast.LENGTH_SHORT).show();
				BlockCodeScannerActivity.this.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Poll loop: each message 1 rebuilds the whole display from the scanner and posts the next
	 * poll 200 ms later. onResume starts the loop and onPause removes the pending message.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mBlockCodeScanner != null) {
					mCards = mBlockCodeScanner.getOptionsList();
				} else {
					// Returns before reposting, so polling stops until the next onResume.
					return;
				}

				mNum[0] = 0;
				mNum[1] = 0;
				mNum[2] = 0;
				mNum[3] = 0;
				// Starts with one row per roster student in roster order, so a row's index equals
				// that student's index in mListCode.
				ArrayList<HashMap<Integer, Integer>> list = new ArrayList<HashMap<Integer, Integer>>();
				if (mClassCards != null) {
					for (int i = 0; i < mClassCards.length; i++) {
						if (mClassCards[i] == -1) {
							HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
							map.put(mListCode.get(i), mClassCards[i]);
							list.add(map);
						}
					}
				}

				mADelNum = 0;
				mBDelNum = 0;
				mCDelNum = 0;
				mDDelNum = 0;
				if (mCards != null) {
					for (int i = 0; i < mCards.length; i++) {
						if (mCards[i] < 0 || mCards[i] > 3) {
							continue;
						}

						mNum[mCards[i]]++;

						HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
						// Keys the row by card code (index + 1) with the option read for that
						// card.
						map.put(i + 1, mCards[i]);

						// 根据服务器返回的数据显示
						if (mHttpURLConnectionManage == null
								|| mHttpURLConnectionManage.getNameMap() == null) {
							switch (mCards[i]) {
							case 0:
								mDDelNum++;
								break;
							case 1:
								mCDelNum++;
								break;
							case 2:
								mBDelNum++;
								break;
							case 3:
								mADelNum++;
								break;
							default:
								break;
							}
							list.add(map);
						} else {
							// With a roster, cards whose code has no name are removed from the
							// counts, but their row is still placed below if the code is in
							// mListCode.
							if (!mHttpURLConnectionManage.getNameMap()
									.containsKey(i + 1)) {
								mNum[mCards[i]]--;
							}

							// Replaces the student's empty row with the card's row; a card whose
							// code is not in the roster gets no row.
							for (int index = 0; index < mListCode.size(); index++) {
								if (mListCode.get(index) == (i + 1)) {
									list.set(index, map);
								}
							}
						}
					}
				}

				// Each bar is min + count * (max - min) / total with integer division; for min 10,
				// max 110, total 4 and one A card, A is 10 + 1 * 100 / 4 = 35. With total 0 all
				// bars stay at min.
				int total = mNum[0] + mNum[1] + mNum[2] + mNum[3];
				mTextA.setText("" + (mNum[3]));
				mTextB.setText("" + (mNum[2]));
				mTextC.setText("" + (mNum[1]));
				mTextD.setText("" + (mNum[0]));
				mTextTotal.setText("" + total);

				ViewGroup.LayoutParams lp = mViewA.getLayoutParams();
				lp.height = mViewMinHeight
						+ (total > 0 ? (mNum[3]
								* (mViewMaxHeight - mViewMinHeight) / total)
								: 0);
				mViewA.setLayoutParams(lp);

				lp = mViewB.getLayoutParams();
				lp.height = mViewMinHeight
						+ (total > 0 ? (mNum[2]
								* (mViewMaxHeight - mViewMinHeight) / total)
								: 0);
				mViewB.setLayoutParams(lp);

				lp = mViewC.getLayoutParams();
				lp.height = mViewMinHeight
						+ (total > 0 ? (mNum[1]
								* (mViewMaxHeight - mViewMinHeight) / total)
								: 0);
				mViewC.setLayoutParams(lp);

				lp = mViewD.getLayoutParams();
				lp.height = mViewMinHeight
						+ (total > 0 ? (mNum[0]
								* (mViewMaxHeight - mViewMinHeight) / total)
								: 0);
				mViewD.setLayoutParams(lp);
				mViewAdapter.setContent(list);

				if (mHttpURLConnectionManage != null) {
					mViewAdapter.setNameMap(mHttpURLConnectionManage
							.getNameMap());
					mViewAdapter.setIdMap(mHttpURLConnectionManage.getIdmap());
				}

				mViewAdapter.notifyDataSetChanged();

				mHandler.sendEmptyMessageDelayed(1, 200);
			}
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "called onCreate");
		super.onCreate(savedInstanceState);

		// Keeps the screen on while cards are scanned.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮

		setContentView(R.layout.face_detect_surface_view);

		initView();

		mOpenCvCameraView = (JavaCameraView) findViewById(R.id.fd_activity_surface_view);
		mOpenCvCameraView.setCvCameraViewListener(this);
		mOpenCvCameraView.enableFpsMeter();
		// Caps camera frames at 800x480, which bounds the size of each frame the worker clones.
		mOpenCvCameraView.setMaxFrameSize(800, 480);
		SharedPreferences pref = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Restores the zoom that onDestroy saves under the same key.
		mOpenCvCameraView.setCurrentZoom(pref.getInt("current_zoom", 0));

		// Loads OpenCV from the app's bundled libraries; only on success is the loader callback
		// called directly, which creates the scanner.
		if (!OpenCVLoader.initDebug()) {
			Log.i(TAG, "OpenCVLoader.initDebug() 失败");
		} else {
			mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}

		// The worker starts after the scanner may exist; until a frame arrives it waits on its
		// lock.
		mDataProcessRunnable = new DataProcessRunnable();
		mDataProcessThread = new Thread(mDataProcessRunnable);
		mDataProcessThread.start();

		addShortcutOnce();

	}

	/**
	 * The flag is written before the broadcast, so the shortcut is requested only on the first run
	 * with these preferences.
	 */
	private void addShortcutOnce() {
		SharedPreferences prefs = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		boolean isFirst = prefs.getBoolean("is_first", true);
		if (isFirst) {
			prefs.edit().putBoolean("is_first", false).commit();
			addShortcut(this, SplashScreen.class,
					getString(R.string.app_name), R.drawable.icon, true);
		}
	}

	/**
	 * Asks the launcher, by broadcast, to remove the shortcut that has this name and launch
	 * intent.
	 */
	private void delShortCut(Context context, Class<?> cls, String name) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		Intent intent = new Intent(context, cls).setAction(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcut);

	}

	/**
	 * Queries the com.android.launcher favorites provider for a row with this title and package,
	 * and tries the launcher2 provider when the first gives a null cursor or no row. The result is
	 * true only if a matching row exists.
	 */
	private boolean hasShortCut(Context context, String name) {
		boolean result = false;
		String url = "content://com.android.launcher.settings/favorites?notify=true";
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(url), null,
				"title=? and iconPackage=?",
				new String[] { name, context.getPackageName() }, null);
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = resolver
					.query(Uri
							.parse("content://com.android.launcher2.settings/favorites?notify=true"),
							null, "title=? and iconPackage=?", new String[] {
									name, context.getPackageName() }, null);
		}
		if (cursor != null) {
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}

	/**
	 * 在系统创建桌面快捷方式
	 * 
	 * @param context
	 * @param cls
	 *            启动activity的.class文件
	 * @param name
	 *            快捷方式名称
	 * @param iconRes
	 *            快捷图标
	 * @param replace
	 *            如果已存在，是否替换
	 */
	private void addShortcut(Context context, Class<?> cls, String name,
			int iconRes, boolean replace) {
		// An existing shortcut is kept when replace is false, or removed and added again when it
		// is true.
		if (hasShortCut(context, name)) {
			if (replace == false) {
				return;
			}
			delShortCut(context, cls, name);
		}
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// The "duplicate" extra set to false asks the launcher not to add a second copy.
		shortcut.putExtra("duplicate", false);
		// 指定快捷方式启动的Activity
		Intent intent = new Intent(context, cls).setAction(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		Intent.ShortcutIconResource icn = Intent.ShortcutIconResource
				.fromContext(context, iconRes);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icn);
		context.sendBroadcast(shortcut);
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.list);

		mViewA = (ImageView) findViewById(R.id.view_a);
		mViewB = (ImageView) findViewById(R.id.view_b);
		mViewC = (ImageView) findViewById(R.id.view_c);
		mViewD = (ImageView) findViewById(R.id.view_d);

		mTextA = (TextView) findViewById(R.id.txta);
		mTextB = (TextView) findViewById(R.id.txtb);
		mTextC = (TextView) findViewById(R.id.txtc);
		mTextD = (TextView) findViewById(R.id.txtd);
		mTextTotal = (TextView) findViewById(R.id.txt_total);

		// measure(0, 0) uses an unspecified measure spec, giving natural heights before the first
		// layout pass.
		mViewA.measure(0, 0);
		mTextA.measure(0, 0);
		mViewMinHeight = mViewA.getMeasuredHeight();
		mViewMaxHeight = Utils.dip2px(this, 120) - mTextA.getMeasuredHeight();

		mViewAdapter = new ViewAdapter(this);
		mList.setAdapter(mViewAdapter);

		mCustomProgress = (CustomProgressBar) findViewById(R.id.custom_info_loading);
		mCustomProgress.setIndeterminateDrawable(mCustomProgress
				.getIndeterminateDrawable());
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_back_skip).setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);

		LinearLayout lin_skip = (LinearLayout) findViewById(R.id.lin_skip);
		RelativeLayout rel_scann = (RelativeLayout) findViewById(R.id.rel_scann);

		// 判断上个页面的意图，显示不同的页面
		if (getIntent().getStringExtra("style").equals(SCANN)) {
			rel_scann.setVisibility(View.VISIBLE);
			findViewById(R.id.submit).setVisibility(View.VISIBLE);
			lin_skip.setVisibility(View.GONE);

			mHttpURLConnectionManage = new HttpURLConnectionManage(
					mStatusHandler);
			String classId = getIntent().getStringExtra("classId");
			String uid = getIntent().getStringExtra("uid");
			String token = getIntent().getStringExtra("token");
			mHttpURLConnectionManage.requestStudentsInfo(classId, uid, token);
		} else {
			rel_scann.setVisibility(View.GONE);
			findViewById(R.id.submit).setVisibility(View.GONE);
			lin_skip.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the poll loop, then stops the camera and frees the held frame, so the next frame
		// after resume is again shown in gray.
		mHandler.removeMessages(1);
		if (mOpenCvCameraView != null) {
			mOpenCvCameraView.disableView();

			if (null != mRgba) {
				mRgba.release();
				mRgba = null;
			}
		}
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Starts the poll loop; each poll reposts itself.
		mHandler.sendEmptyMessage(1);
		if (mOpenCvCameraView != null) {
			mOpenCvCameraView.enableView();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		SharedPreferences pref = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Saves the current zoom for the next onCreate.
		pref.edit()
				.putInt("current_zoom", mOpenCvCameraView.getCurrentZoom())
				.commit();

		// Ends the worker thread, and waits for a frame it is reading, before the native scanner it
		// uses is released.
		mDataProcessThread.interrupt();
		try {
			mDataProcessThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Stops the camera after the worker has ended, so no new frames are handed off.
		mOpenCvCameraView.disableView();

		mBlockCodeScanner.release();
		mBlockCodeScanner = null;
	}

	@Override
	public void onCameraViewStarted(int width, int height) {
	}

	@Override
	public void onCameraViewStopped() {
		// Frees the native memory of the last frame when the camera stops.
		if (null != mRgba) {
			mRgba.release();
		}
	}

	@Override
	public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
		// The first frame after mRgba is null is displayed in gray and not passed to the worker;
		// later frames are scanned and returned in color for display.
		if (mRgba == null) {
			mRgba = inputFrame.rgba();
			return inputFrame.gray();
		} else {
			mRgba = inputFrame.rgba();

			// 提交数据处理
			mDataProcessRunnable.processData(mRgba);

			return mRgba;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit(false);
			break;
		case R.id.btn_back:
			// With no counted cards the screen closes at once; otherwise the user chooses between
			// leaving and submitting.
			if (mNum[0] + mNum[1] + mNum[2] + mNum[3] == 0) {
				finish();
			} else {
				showBackDialog();
			}
			break;
		case R.id.btn_back_skip:
			// Clears the scanner's results before leaving the free-mode screen.
			mBlockCodeScanner.reset();
			finish();
			break;
		case R.id.btn_reset:
			mBlockCodeScanner.reset();
			break;
		case R.id.btn_clear:
			if (mNum[0] + mNum[1] + mNum[2] + mNum[3] == 0) {
				Toast.makeText(this, "已清除", Toast.LENGTH_SHORT).show();
			} else {
				showClearDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends net counts per letter, mNum minus the Del counter, after checking that a roster and
	 * scanner data exist. For example, with no name map and three A cards, mNum[3] is 3 and
	 * mADelNum is 3, so the net is 0 and nothing is sent.
	 */
	private void submit(boolean isExit) {
		// Free mode has no class, so there is nothing to submit to.
		if (mHttpURLConnectionManage == null
				|| mHttpURLConnectionManage.getStudents() == null
				|| mHttpURLConnectionManage.getStudents().size() == 0) {
			Toast.makeText(getApplicationContext(), "获取班级信息失败，无法提交",
					Toast.LENGTH_SHORT).show();
		} else {
			if (mCards == null) {
				Toast.makeText(getApplicationContext(), "未扫描到信息，无法提交",
						Toast.LENGTH_SHORT).show();
			} else if ((mNum[3] - mADelNum) + (mNum[2] - mBDelNum)
					+ (mNum[1] - mCDelNum) + (mNum[0] - mDDelNum) == 0) {
				Toast.makeText(getApplicationContext(), "未扫描到信息，无法提交",
						Toast.LENGTH_SHORT).show();
			} else {
				mHttpURLConnectionManage.submitStudentsInfo(mCards, mNum[3]
						- mADelNum, mNum[2] - mBDelNum, mNum[1] - mCDelNum,
						mNum[0] - mDDelNum, isExit);

				// The Del counters are cleared after sending; the next poll recomputes them from
				// the cards.
				mDDelNum = 0;
				mCDelNum = 0;
				mBDelNum = 0;
				mADelNum = 0;
			}
		}
	}

	/**
	 * Asks for confirmation before clearing; confirming resets the scanner, and the next poll
	 * redraws the counts from the scanner's new results.
	 */
	protected void showClearDialog() {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
		
		((TextView) view.findViewById(R.id.alert_title_text)).setText(getResources()
						.getString(R.string.alert_clean));
		((TextView) view.findViewById(R.id.custom_alert_dialog_msg_text))
				.setText(getResources()
						.getString(R.string.alert_clean_message));

		view.findViewById(R.id.custom_alert_dialog_negative_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		view.findViewById(R.id.custom_alert_dialog_positive_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mBlockCodeScanner.reset();
						dialog.dismiss();
					}
				});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Offered when leaving with counted cards: the negative button leaves without sending, and the
	 * positive one calls submit(true), so a SUBMIT_SUCCESS reply also closes the screen.
	 */
	protected void showBackDialog() {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
		
		((TextView) view.findViewById(R.id.alert_title_text))
				.setText(getResources().getString(R.string.alert_back));
		((TextView) view.findViewById(R.id.custom_alert_dialog_msg_text))
				.setText(getResources().getString(R.string.alert_back_meaasge));

		((TextView) view
				.findViewById(R.id.custom_alert_dialog_negative_button))
				.setText(getResources().getString(R.string.alert_back_negative));
		((TextView) view
				.findViewById(R.id.custom_alert_dialog_positive_button))
				.setText(getResources().getString(R.string.alert_back_positive));

		view.findViewById(R.id.custom_alert_dialog_negative_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						BlockCodeScannerActivity.this.finish();
					}
				});

		view.findViewById(R.id.custom_alert_dialog_positive_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						submit(true);
					}
				});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Confirms a successful submit; its only button just closes the dialog.
	 */
	protected void showSubmitDialog() {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.custom_submit_dialog, null);

		((TextView) view.findViewById(R.id.alert_title_text))
				.setText(getResources()
						.getString(R.string.alert_submit_success));
		((TextView) view.findViewById(R.id.custom_alert_dialog_msg_text))
				.setText(getResources().getString(
						R.string.alert_submit_success_mes));
		((TextView) view.findViewById(R.id.custom_alert_dialog_button))
				.setText(getResources().getString(
						R.string.alert_submit_success_sure));

		view.findViewById(R.id.custom_alert_dialog_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setContentView(view);

		dialog.show();
	}

	/**
	 * mIsFinish true means the slot is free. processData fills it only then, so frames arriving
	 * while a frame is being scanned are dropped, not queued.
	 */
	class DataProcessRunnable implements Runnable {

		private Object mObject = new Object();
		private Mat mData;
		private boolean mIsFinish = true;

		public DataProcessRunnable() {

		}

		public void processData(Mat data) {
			if (mIsFinish && data != null) {
				synchronized (mObject) {
					// The clone lets the caller keep its Mat; the worker releases this copy after
					// scanning.
					mData = data.clone();
					mIsFinish = false;

					// Wakes the worker that waits in run() on the same lock.
					mObject.notify();
				}
			}
		}

		@Override
		public void run() {
			// The lock is held for the whole loop; wait() gives it up while idle, so processData
			// can fill the slot only between frames.
			synchronized (mObject) {
				while (true) {
					if (mIsFinish) {
						try {
							// An interrupt from onDestroy ends the loop here; if it arrives during
							// a scan, the next wait() throws at once.
							mObject.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}

					} else {

						if (!mIsFinish && mBlockCodeScanner != null) {
							mBlockCodeScanner.process(mData);

							// Frees the clone's native memory before marking the slot free again.
							mData.release();

							mIsFinish = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a custom centered toast when the roster has loaded.
	 */
	private void showGetDataSucceedToast() {
		Toast toast = new Toast(this);
		View view = LayoutInflater.from(this).inflate(R.layout.custom_toast,
				null);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * The back key behaves like the back button; any other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mNum[0] + mNum[1] + mNum[2] + mNum[3] == 0) {
				finish();
			} else {
				showBackDialog();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}

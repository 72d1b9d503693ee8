/*
 * Fetches a class roster from the school service and later posts the class's scanned answers back.
 * Each request runs on a fixed pool of five threads, and results go to the Handler given at
 * construction as messages whose codes come from BlockCodeScannerActivity. requestStudentsInfo
 * fills the shared state: the roster list, the code-to-name and code-to-id maps, the ordered list
 * of codes, and the class id and name from the reply. submitStudentsInfo reads all of that state,
 * so it only sends students after a roster fetch has succeeded; before one, mStudents is empty and
 * the students array goes out empty.
 */
package com.sybelio.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sybelio.iquestion.BlockCodeScannerActivity;
import com.sybelio.util.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpURLConnectionManage {
	private static final int THREAD_MAX_SIZE = 5;
	private static final String TAG = "HttpURLConnectionManage";

	private final ExecutorService mPool;
	private Handler mHandler;
	
	private String mUid;
	private String mClassId;
	private String mClassName;
	/**
	 * Set by requestStudentsInfo from Utils.getTokenSign(uid) and sent with every later submit.
	 */
	private String mToken;
	public HttpURLConnectionManage(Handler handler) {
		mHandler = handler;

		/**
		 * 创建线程池
		 */
		mPool = Executors.newFixedThreadPool(THREAD_MAX_SIZE);
	}
	
	/**
	 * Sends one answer per roster student. cards is read at studentCode minus one, so code 1 reads
	 * cards[0]. a to d are per-option counts, also sent as their sum. exit is passed back in the
	 * success message.
	 */
	public void submitStudentsInfo(final int[] cards, final int a, final int b, final int c, final int d, final boolean exit) {
		Log.e(TAG, "cards len=" + cards.length + " a=" + a + " b=" + b);
		
			mPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						URL url = new URL(Config.URL_SUBMIT);
						int code;
						JSONArray studentAnswers = new JSONArray();
						// Iterates by roster index j, so mListCode must hold one code per entry of
						// mStudents in the same order, which is how requestStudentsInfo builds
						// them.
						for (int j = 0; j < mStudents.size(); j++) {
							JSONObject obj = new JSONObject();
							String answer = "";
							code = mListCode.get(j);
							obj.put("studentCode", code);
							// A code missing from either map sends an empty string for that field.
							if (mNameMap.containsKey(code)) {
								obj.put("studentName", mNameMap.get(code));
							}else {
								obj.put("studentName", "");
							}
							
							if (mIdmap.containsKey(code)) {
								obj.put("studentId", mIdmap.get(code));
							}else {
								obj.put("studentId", "");
							}
							// Codes past the end of cards leave the answer empty. With 40 entries,
							// code 41 gets no answer.
							if (cards.length > code-1) {
								// Card values map to letters in reverse: 0 is D, 1 is C, 2 is B
								// and 3 is A; any other value, such as 4 or -1, leaves the answer
								// empty.
								switch (cards[code-1]) {
								case 0:
									answer = "D";
									break;
								case 1:
									answer = "C";
									break;
								case 2:
									answer = "B";
									break;
								case 3:
									answer = "A";
									break;
								default:
									answer = "";
									break;
								}
							}
							obj.put("studentAnswer", answer);
							Log.e(TAG, code + "_" + mNameMap.get(code) +"_" + mIdmap.get(code) + "_" + answer);
							// Students whose answer stayed empty are left out of the students
							// array, while the a to d counts still carry whatever the caller
							// passed.
							if (!answer.equals("")) {
								studentAnswers.put(obj);
							}
						}
						
						JSONObject all = new JSONObject();
						// uid and token sit at the top level beside data and come from the last
						// requestStudentsInfo call; the token here is the signed value, not the
						// token argument of that call.
						all.put("uid", mUid);
						all.put("token", mToken);
						
						JSONObject data = new JSONObject();
						data.put("clazzId", mClassId);
						data.put("clazzName", mClassName);
						// For example a=3, b=5, c=0 and d=2 give studentAnswerCount 10.
						data.put("studentAnswerCount", a + b + c + d);
						data.put("answerCountA", a);
						data.put("answerCountB", b);
						data.put("answerCountC", c);
						data.put("answerCountD", d);
						data.put("students", studentAnswers);
						all.put("data", data);
						
						String content = String.valueOf(all);
						// The log prints data only, so uid and token stay out of it.
						Log.e(TAG, "content="+data);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						try (OutputStream outStream = conn.getOutputStream()) {
							// getBytes encodes the JSON body with the platform default charset.
							outStream.write(content.getBytes());
						}
						// Replies are SUBMIT_SUCCESS on HTTP 200, with exit as obj, ERRORCODE_SUBMIT on
						// any other status, and SUBMIT_FAIL on any exception.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							Message msg = new Message();
							msg.what = BlockCodeScannerActivity.SUBMIT_SUCCESS;
							// exit rides in msg.obj as a Boolean for the handler to read.
							msg.obj = exit;
							mHandler.sendMessage(msg);
							Log.e(TAG, "submit ok");
						}else {
							mHandler.sendEmptyMessage(BlockCodeScannerActivity.ERRORCODE_SUBMIT);
						}
						conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(BlockCodeScannerActivity.SUBMIT_FAIL);
					}
				}
				});
				
		
	}
	
	
	@SuppressLint("UseSparseArrays")
	public void requestStudentsInfo(final String classId, final String uid, final String token) {
		mUid = uid;
		// The stored token is derived from uid and used only by later submits; this request itself
		// sends the token argument.
		mToken = Utils.getTokenSign(uid);
		mPool.execute(new Runnable() {
			
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(Config.URL);
				httpPost.setHeader("X-Requested-With", "XMLHttpRequest");
				HttpClient httpClient = new DefaultHttpClient();
				try {
					JSONObject obj = new JSONObject();
					obj.put("clazzId", classId);
					obj.put("uid", uid);
					obj.put("token", token);
					httpPost.setEntity(new StringEntity(obj.toString()));
					HttpResponse response = httpClient.execute(httpPost);
					Log.e(TAG, "getStatusCode=" + response.getStatusLine().getStatusCode());
					// Replies are GETCLASSINFO_SUCCESS with the student count on 200, ERRORCODE_GETINFO
					// on other statuses, and GETCLASSINFO_FAIL on any exception, including a reply
					// without fields.
					if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						String result = EntityUtils.toString(response.getEntity());
						JSONObject object = new JSONObject(result);
						Log.e(TAG, "result=====" + result);
						
						JSONObject fields = object.optJSONObject("fields");
						JSONArray jsonArray = fields.getJSONObject("data").getJSONArray("students");
						// optString yields an empty string when clazzId or clazzName is absent,
						// and these values are reused in every later submit.
						mClassId = fields.getJSONObject("data").optString("clazzId");
						mClassName = fields.getJSONObject("data").optString("clazzName");
						ArrayList<Student> students = new ArrayList<Student>();
						// Fresh maps and a fresh code list are built on every successful reply,
						// replacing the previous ones; callers still holding the old references
						// from the getters keep the old roster.
						mNameMap = new HashMap<Integer, String>();
						mIdmap = new HashMap<Integer, String>();
						mListCode = new ArrayList<Integer>();
						Student student;
						for (int i = 0; i < jsonArray.length(); i++) {
							// An empty entry yields null, the next line then throws, and the
							// request ends with GETCLASSINFO_FAIL.
							student = Student.parseRawData(jsonArray.getString(i));
							students.add(student);
							// A duplicate studentCode overwrites the earlier name and id, but both
							// entries stay in mListCode, so a submit sends that code twice with
							// the later name.
							mNameMap.put(student.getCode(), student.getName());
							mIdmap.put(student.getCode(), student.getId());
							Log.i(TAG, student.getCode()+"_"+student.getId()+"_"+student.getName());
							mListCode.add(student.getCode());
						}
						// The list is swapped in only after the whole array has parsed, so a
						// failed parse leaves mStudents as it was, although the maps and code list
						// were already replaced above.
						setStudents(students);
						Message msg = new Message();
						msg.what = BlockCodeScannerActivity.GETCLASSINFO_SUCCESS;
						// msg.obj carries the roster size as an Integer.
						msg.obj = students.size();
						mHandler.sendMessage(msg);
					}else {
						mHandler.sendEmptyMessage(BlockCodeScannerActivity.ERRORCODE_GETINFO);
					}
				} catch (Exception e) {
					Log.e(TAG, "" + e.getMessage());
					mHandler.sendEmptyMessage(BlockCodeScannerActivity.GETCLASSINFO_FAIL);
				} finally {
					// Runs on every path, releasing the client's connections after success, an
					// error status or an exception.
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
	}
	
	/**
	 * Starts empty, so a submit before any fetch walks no students.
	 */
	private ArrayList<Student> mStudents = new ArrayList<Student>();
	private HashMap<Integer, String> mNameMap;
	private HashMap<Integer, String> mIdmap;
	ArrayList<Integer> mListCode;
	
	public ArrayList<Student> getStudents() {
		return this.mStudents;
	}

	public void setStudents(ArrayList<Student> mStudents) {
		this.mStudents = mStudents;
	}
	public HashMap<Integer, String> getNameMap() {
		return mNameMap;
	}

	public void setNameMap(HashMap<Integer, String> mNameMap) {
		this.mNameMap = mNameMap;
	}

	public HashMap<Integer, String> getIdmap() {
		return mIdmap;
	}

	public void setIdmap(HashMap<Integer, String> mIdmap) {
		this.mIdmap = mIdmap;
	}

	public ArrayList<Integer> getListCode() {
		return mListCode;
	}

	public void setListCode(ArrayList<Integer> mListCode) {
		this.mListCode = mListCode;
	}

	/**
	 * One roster entry. Its code is the key used to read the submitted cards array.
	 */
	static class Student {
		private String name;
		private int code;
		private String id;
		private String studentAnswer;
		
		public String getName() {
			return name;
		}
		/**
		 * A missing studentCode becomes 0 and a missing name or id an empty string, via optInt and
		 * optString; text that is not a JSON object throws JSONException.
		 */
		public static Student parseRawData(String rawData) throws JSONException{
			if (Utils.isStringEmpty(rawData)) {
				return null;
			}else {
				Student student = new Student();
				JSONObject jsonObject = new JSONObject(rawData);
				student.setCode(jsonObject.optInt("studentCode"));
				student.setName(jsonObject.optString("studentName"));
				student.setId(jsonObject.optString("studentId"));
				return student;
			}
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}

		public String getStudentAnswer() {
			return this.studentAnswer;
		}
		public void setStudentAnswer(String answer) {
			this.studentAnswer = answer;
		}
		
	}
}

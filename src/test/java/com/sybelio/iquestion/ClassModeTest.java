/*
 * Class-mode (SCANN) tests of the scanner against a school server that runs as a separate Java
 * process. Before any test, the server is launched on the port of the iquestion.server property
 * with a copy of class c301 in a temp directory, and it appends each submission to answers.jsonl
 * there. Each test starts the scanner with a class id, uid and token, pumps the main looper until
 * the roster toast appears, feeds card frames and reads back what the server stored. The tests
 * cover roster loading, unknown and empty classes, replies arriving after the screen is gone, and
 * submitting by button or by the back key.
 */
package com.sybelio.iquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Class mode against the school service stand-in on loopback, which iquestion.server names. */
@RunWith(RobolectricTestRunner.class)
public class ClassModeTest extends ScannerTest {
	private static Process sServer;
	private static Path sData;

	@BeforeClass
	public static void startServer() throws Exception {
		// A fresh temp directory per run keeps answers written here apart from the checked-in
		// class data.
		sData = Files.createTempDirectory("school");
		Files.copy(Paths.get("stubs/school-server/data/c301.json"), sData.resolve("c301.json"));
		int port = URI.create(System.getProperty("iquestion.server")).getPort();
		// The server's source file is run directly by the launcher of the JVM running the tests,
		// and its combined output goes to target/school-server.log.
		sServer = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/school-server/SchoolServer.java", String.valueOf(port), sData.toString())
				.redirectErrorStream(true).redirectOutput(new File("target/school-server.log")).start();
		// The loop retries the connection every 50 ms until the port accepts one. It rethrows the
		// last connect error after about 600 tries (roughly 30 s), or at once if the process has
		// already exited.
		for (int i = 0;; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException e) {
				if (i > 600 || !sServer.isAlive()) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		sServer.destroy();
	}

	private BlockCodeScannerActivity start(String classId) {
		// These are the same three values that a class QR code carries into the scanner (see
		// CaptureActivityTest).
		return start(new Intent().putExtra("style", BlockCodeScannerActivity.SCANN).putExtra("classId", classId)
				.putExtra("uid", "teacher7").putExtra("token", "t0k"));
	}

	/** Runs the main looper's due messages until the school service's answer has arrived. */
	private static void waitFor(BooleanSupplier arrived) throws InterruptedException {
		// The service's reply is handled on the main looper, which Robolectric runs only when
		// asked. Each round therefore sleeps 10 ms and then runs the due messages, failing after
		// 1000 rounds (about 10 s).
		for (int i = 0; !arrived.getAsBoolean(); i++) {
			assertTrue("no answer from the school service", i < 1000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private BlockCodeScannerActivity startWithRoster() throws InterruptedException {
		BlockCodeScannerActivity scanner = start("c301");
		// The first toast marks the roster reply, and the poll then lets the list show the
		// students.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		poll();
		return scanner;
	}

	private static List<String> answersPosted() throws Exception {
		Path answers = sData.resolve("answers.jsonl");
		// Before the first submit the file does not exist yet, and that counts as no lines.
		return Files.exists(answers) ? Files.readAllLines(answers, StandardCharsets.UTF_8) : List.of();
	}

	@Test
	public void rosterArrives() throws Exception {
		BlockCodeScannerActivity scanner = startWithRoster();
		// The success toast's text is read from its view.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.data_get_succeed),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// Each roster student gets one cell with name and answer, showing -- until a card with
		// that student's code is scanned.
		assertEquals(List.of("张小明  --", "李华  --", "王芳  --"), cells(scanner));
	}

	@Test
	public void unknownClassCloses() throws Exception {
		BlockCodeScannerActivity scanner = start("nosuchclass");
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// An unknown class id makes the roster request fail. The screen then shows this toast and
		// finishes.
		assertEquals("获取学生信息失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void emptyClassAndLeavingBeforeTheRoster() throws Exception {
		// The class is written after the server started, so the server must read class files when
		// they are requested.
		Files.writeString(sData.resolve("c000.json"), "{\"clazzId\":\"c000\",\"students\":[]}");
		BlockCodeScannerActivity empty = start("c000");
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		poll();
		assertEquals(List.of(), cells(empty));
		empty.findViewById(R.id.submit).performClick();
		// A class with no students is refused at submit, just as a missing class is.
		assertEquals("获取班级信息失败，无法提交", ShadowToast.getTextOfLatestToast());

		// The roster and a submit reply come back after the screen was left.
		BlockCodeScannerActivity left = startWithRoster();
		Handler status = ReflectionHelpers.getField(left, "mStatusHandler");
		destroy(left);
		status.obtainMessage(BlockCodeScannerActivity.GETCLASSINFO_SUCCESS, 3).sendToTarget();
		// A roster success and a submit reply are sent to the handler of a screen that is already
		// destroyed. The test passes as long as handling them throws nothing.
		status.obtainMessage(BlockCodeScannerActivity.SUBMIT_SUCCESS, false).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void submitPostsAnsweredStudents() throws Exception {
		BlockCodeScannerActivity scanner = startWithRoster();
		// Codes 1, 2 and 4 are in the class; code 3 is not, nor is code 10, past its last code.
		Frames.show(scanner, Frames.cards(new int[] { 0, 0 }, new int[] { 1, 2 }, new int[] { 2, 1 },
				new int[] { 3, 3 }, new int[] { 9, 0 }));
		// Only cards whose codes are on the roster count. Codes 1, 2 and 4 give A, C and D, while
		// code 3's B and code 10's A are dropped, which leaves B at 0 and the total at 3.
		assertEquals("1011/3", counts(scanner));
		assertEquals(List.of("张小明  A", "李华  C", "王芳  D"), cells(scanner));

		// Lines already written by earlier tests are counted, so only the new line is checked.
		int posted = answersPosted().size();
		scanner.findViewById(R.id.submit).performClick();
		// The result dialog appears once the server has replied, so the post is stored by then.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		List<String> answers = answersPosted();
		assertEquals(posted + 1, answers.size());
		JSONObject data = new JSONObject(answers.get(posted)).getJSONObject("data");
		assertEquals("c301", data.getString("clazzId"));
		assertEquals("三年级二班", data.getString("clazzName"));
		// The posted summary matches the screen: three answers, with one A, no B, one C and one D.
		assertEquals("3 1 0 1 1", data.getInt("studentAnswerCount") + " " + data.getInt("answerCountA") + " "
				+ data.getInt("answerCountB") + " " + data.getInt("answerCountC") + " " + data.getInt("answerCountD"));
		JSONArray students = data.getJSONArray("students");
		assertEquals(3, students.length());
		// The students are posted in roster order. The third one has code 4, and its name and id
		// come from the roster, while its D comes from marker 3 turned three quarters.
		JSONObject wang = students.getJSONObject(2);
		assertEquals("4 王芳 s1004 D", wang.getInt("studentCode") + " " + wang.getString("studentName") + " "
				+ wang.getString("studentId") + " " + wang.getString("studentAnswer"));
		assertEquals("A", students.getJSONObject(0).getString("studentAnswer"));
		assertEquals("C", students.getJSONObject(1).getString("studentAnswer"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_submit_success),
				((TextView) dialog.findViewById(R.id.alert_title_text)).getText().toString());
		poll();
		// One poll after the success dialog shows the total back at 0, so a successful submit
		// clears the scan.
		assertEquals("0", text(scanner, R.id.txt_total));
	}

	@Test
	public void submitWithNothingScanned() throws Exception {
		BlockCodeScannerActivity scanner = startWithRoster();
		scanner.findViewById(R.id.submit).performClick();
		// With the roster loaded but no cards scanned, submit stops at this toast.
		assertEquals("未扫描到信息，无法提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backSubmitsAndLeaves() throws Exception {
		BlockCodeScannerActivity scanner = startWithRoster();
		Frames.show(scanner, Frames.cards(new int[] { 1, 1 }));
		int posted = answersPosted().size();
		// Card {1, 1} is code 2 answering B. Back offers to submit, and confirming posts the
		// answers and then finishes the screen. The test waits for the finish because the post is
		// asynchronous.
		scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_positive_button).performClick();
		waitFor(scanner::isFinishing);
		assertEquals(posted + 1, answersPosted().size());
		assertTrue(answersPosted().get(posted).contains("\"studentAnswer\":\"B\""));
	}
}

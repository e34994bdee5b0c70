/*
 * Runs the redeem dialog against a local game server and checks how it handles blank, refused and
 * accepted codes. waitFor() polls with real sleeps and looper idling because the server round trip
 * completes asynchronously. redeemDialog() opens dialog type 102 and reads the static AnyChannel
 * field holding it. The server is stopped in a finally block so a failing assertion does not leave
 * it running.
 */
package com.sylarix.township;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyledor.township.R;
import com.sylarix.host.GameServer;
import com.sylarix.lib.EngineCalls;
import com.sylarix.township.lib.GameActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The redeem dialog: CCRedeem to the game's redeem server, the engine converts the reward. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Tries up to 300 times, 50 ms apart (about 15 s); after that the condition must hold.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static AlertDialog redeemDialog() throws Exception {
		AnyChannel.showDialog(102);
		Field f = AnyChannel.class.getDeclaredField("alertDialog");
		f.setAccessible(true);
		return (AlertDialog) f.get(null);
	}

	@Test
	public void redeemCodes() throws Exception {
		GameServer server = GameServer.start();
		try {
			GameActivity act = Robolectric.buildActivity(GameActivity.class).setup().get();
			EngineCalls engine = new EngineCalls();
			AlertDialog d = redeemDialog();
			EditText code = d.getWindow().findViewById(R.id.dialog_edittext);
			View ok = d.getWindow().findViewById(R.id.positiveButton);
			TextView err = d.getWindow().findViewById(R.id.tv_errorinfo);

			// A blank code sends nothing to the server and leaves the button enabled.
			code.setText("   ");
			ok.performClick();
			assertTrue(ok.isEnabled());
			assertFalse(server.requests().toString().contains("opadmin"));

			// used on the server, unknown to it
			for (String c : new String[] {"USED100", "NOPE1"}) {
				code.setText(c);
				ok.performClick();
				// The button is disabled while the request runs, then enabled again with the error
				// shown; the dialog stays open for another try.
				assertFalse(ok.isEnabled());
				waitFor(ok::isEnabled);
				assertEquals(View.VISIBLE, err.getVisibility());
				assertEquals("兑换失败，请检查重新填写！", err.getText().toString());
				assertTrue(d.isShowing());
			}

			// Spaces around the code are trimmed. Success closes the dialog, shows the reward and
			// passes it to the engine.
			code.setText(" GIFT100 ");
			ok.performClick();
			waitFor(() -> !d.isShowing());
			assertEquals("获得100 coins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNotNull(engine.find("AnyChannel.nativeRedeemResult(100 coins)"));
			// the client then reports the code as used
			waitFor(() -> server.requests().toString().contains("code=GIFT100&timestamp"));
			waitFor(() -> server.requests().toString().contains("status=used"));

			// a code taken here is refused at once, without asking the server
			int asked = server.requests().size();
			AlertDialog again = redeemDialog();
			((EditText) again.getWindow().findViewById(R.id.dialog_edittext)).setText("GIFT100");
			again.getWindow().findViewById(R.id.positiveButton).performClick();
			assertEquals(View.VISIBLE, again.getWindow().findViewById(R.id.tv_errorinfo).getVisibility());
			assertTrue(again.getWindow().findViewById(R.id.positiveButton).isEnabled());
			assertEquals(asked, server.requests().size());
		} finally {
			server.stop();
		}
	}
}

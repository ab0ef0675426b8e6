package com.dravalia.buheji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import catalogue.CatalogueServer;
import com.dravalia.buheji.activities.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as its host does, with the catalogue stub on CatalogueServer.PORT, where the
 * build's http.proxyHost and http.proxyPort point http://audio.example.
 */
final class Launch {
	private static boolean stubStarted;

	static Main main() throws Exception {
		if (!stubStarted) {
			CatalogueServer.start(CatalogueServer.PORT, new File("stubs"));
			stubStarted = true;
		}
		// AsyncTasks run on the thread that executes them, so a sync or download has ended when
		// execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Main> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Main.class);
		Main main = Robolectric.buildActivity(launcher, launch).setup().get();
		idle();
		return main;
	}

	/** Points http://audio.example at a stub serving folder, until the returned server stops. */
	static HttpServer proxyTo(File folder) throws Exception {
		HttpServer server = CatalogueServer.start(0, folder);
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	static void stop(HttpServer server) {
		server.stop(0);
		System.setProperty("http.proxyPort", String.valueOf(CatalogueServer.PORT));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's own threads (player, timer) while the main looper runs. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static List<String> searchRows(Main main) {
		return rows((ListView) main.findViewById(R.id.list_list_view));
	}

	/** The titles that the list's rows show. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.title);
			rows.add(title.getText().toString());
		}
		return rows;
	}
}

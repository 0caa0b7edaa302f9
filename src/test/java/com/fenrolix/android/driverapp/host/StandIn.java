package com.fenrolix.android.driverapp.host;

import android.content.Context;
import android.preference.PreferenceManager;

import dispatchstub.DispatchServer;

import org.junit.rules.ExternalResource;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The stand-in dispatch server for a test: started on this machine before the test (HTTPS on 443
 * for the app's reachability check, TCP on a free port), and the app's connection settings
 * pointed at it, as the driver would type them on the login screen.
 */
public class StandIn extends ExternalResource {

    public DispatchServer server;
    private final Path data;

    public StandIn() {
        this(Paths.get("stubs/dispatch-server/data.json"));
    }

    /** A stand-in that starts from another data file. */
    public StandIn(Path data) {
        this.data = data;
    }

    @Override
    protected void before() throws Exception {
        server = DispatchServer.start(0, 443, data,
                Paths.get("target/stub-tls/server.p12"), "changeit");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The connection settings of the stand-in's driver, with the given password. */
    public void saveConnectionSettings(Context context, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SETTINGS_CONN_DEPLOYMENT", "demo")
                .putString("SETTINGS_CONN_SERVER_PORT", String.valueOf(server.tcpPort()))
                .putString("SETTINGS_CONN_DS_NAME", "DemoDS")
                .putString("SETTINGS_CONN_LOGIN", "101")
                .putString("SETTINGS_CONN_PASSWORD", password)
                .commit();
    }
}

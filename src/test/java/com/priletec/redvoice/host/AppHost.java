package com.priletec.redvoice.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stubserver.BackendServer;

/** Starts the stub backend (on the port given as stub.port, else a free one), points the app at it and runs the app under Robolectric (HostSession). */
public class AppHost {
    public static void main(String[] args) {
        BackendServer server = BackendServer.start(Integer.getInteger("stub.port", 0));
        System.out.println("stub backend: " + server.baseUrl());
        System.setProperty("redvoice.backend", server.baseUrl());
        Result r = JUnitCore.runClasses(HostSession.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

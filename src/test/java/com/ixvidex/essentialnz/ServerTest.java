package com.ixvidex.essentialnz;

import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the test classes that run against the server stand-in: it starts before the class's
 * first Application, so the app's endpoint points at it, and stops after the class.
 */
public abstract class ServerTest {
    protected static ENZServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestApp.stopServer(server);
    }
}

/*
 * Runs the local AWS services the cloud tests use and points the app at them. start launches
 * stubs/local-aws.sh, reads the dynalite and cognito-local ports from its ready line, and starts
 * the Cognito Identity server. Once identity is set, later calls to start return at once.
 * configure and dynamo use the ports and server from start, so start must come first: before it
 * the ports are 0, and configure throws on the null identity server. signIn drives AppHelper's
 * user pool and waits on the main looper for its answer.
 */
package com.syretra.ezledv2.aws;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.syretra.ezledv2.aws.stub.CognitoIdentityServer;
import com.syretra.ezledv2.util.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts the local stand-ins for AWS once per test class loader, on loopback: dynalite and
 * cognito-local through stubs/local-aws.sh (the seeded user below), and the Cognito Identity
 * stand-in. Ports are settings: system properties dynamodb.port, cognito.idp.port and
 * cognito.identity.port (a free port when unset). configure() points the app's settings at them.
 */
public final class LocalAws {

    public static final String USER = "tester@example.com";
    public static final String PASSWORD = "Passw0rd!";
    static final String USER_POOL_ID = "local_ezled";
    static final String APP_CLIENT_ID = "ezledclient";

    /**
     * Set by start from the script's ready line; 0 until then.
     */
    private static int dynamoPort;
    private static int idpPort;
    /**
     * Non-null once start has finished, which is what makes start run only once.
     */
    private static CognitoIdentityServer identity;

    private LocalAws() {
    }

    public static synchronized void start() throws IOException {
        if (identity != null) {
            return;
        }
        String line = null;
        // Up to three launches; a launch that ends before printing its ready line returns null,
        // and the next is tried.
        for (int attempt = 0; line == null && attempt < 3; attempt++) {
            line = launch();
        }
        if (line == null) {
            throw new IOException("local AWS stand-ins did not start");
        }
        // The ready line reads ready, then the dynamo port, then the idp port; for ready 8000
        // 9229, dynamoPort is 8000 and idpPort is 9229.
        String[] ports = line.split(" ");
        dynamoPort = Integer.parseInt(ports[1]);
        idpPort = Integer.parseInt(ports[2]);
        // Port 0 when cognito.identity.port is unset; the region matches the prefix of the
        // identity pool id that configure sets.
        identity = new CognitoIdentityServer(Integer.getInteger("cognito.identity.port", 0), "ap-northeast-2");
    }

    /** Points the app's cloud settings at the stand-ins. */
    public static void configure(Context context) {
        Preferences.putString(context, AppHelper.USER_POOL_ID, USER_POOL_ID);
        Preferences.putString(context, AppHelper.APP_CLIENT_ID, APP_CLIENT_ID);
        Preferences.putString(context, AppHelper.AUTH_FLOW, "USER_PASSWORD");
        // Host, port and pool id of cognito-local, in the host/pool-id form Cognito Identity uses
        // as the key of a user pool login.
        Preferences.putString(context, AppHelper.LOGIN_KEY, "localhost:" + idpPort + "/" + USER_POOL_ID);
        Preferences.putString(context, AppHelper.IDENTITY_POOL_ID, "ap-northeast-2:local");
        Preferences.putString(context, AppHelper.COGNITO_IDP_ENDPOINT, "http://localhost:" + idpPort);
        // Reads the identity server's port, so configure throws a NullPointerException if start
        // has not run.
        Preferences.putString(context, AppHelper.COGNITO_IDENTITY_ENDPOINT, "http://127.0.0.1:" + identity.getPort());
        Preferences.putString(context, AppHelper.DYNAMODB_ENDPOINT, "http://127.0.0.1:" + dynamoPort);
    }

    /** A client on dynalite, for setting up and reading the tables. */
    public static AmazonDynamoDBClient dynamo() {
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(new BasicAWSCredentials("local", "local"));
        client.setEndpoint("http://127.0.0.1:" + dynamoPort);
        return client;
    }

    /**
     * Signs in through AppHelper's user pool with the password flow; the session, or what ended the
     * sign-in (an exception or a challenge name). The main looper is idled meanwhile.
     */
    public static Object signIn(final String user, final String password) throws InterruptedException {
        // A one-element array lets the handler, which may run on another thread, hand back its
        // result; the loop below polls it.
        final Object[] result = new Object[1];
        AppHelper.getPool().getUser(user).getSessionInBackground(new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession session, CognitoDevice device) {
                result[0] = session;
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
                // Supplies the password for the user id the pool asks about and continues with the
                // plain password flow.
                AuthenticationDetails details = new AuthenticationDetails(userId, password, null);
                details.setAuthenticationType("USER_PASSWORD");
                continuation.setAuthenticationDetails(details);
                continuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                // MFA and other challenges are recorded and not continued, so the sign-in stops
                // there and their name is returned.
                result[0] = "MFA";
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
                result[0] = continuation.getChallengeName();
            }

            @Override
            public void onFailure(Exception e) {
                result[0] = e;
            }
        });
        // Waits at most 300 × 50 ms, about 15 s, idling the main looper; null is returned if no
        // handler method ran in time.
        for (int i = 0; i < 300 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result[0];
    }

    /** Starts local-aws.sh; its "ready" line, or null (with its exit code on stderr) if it ended first. */
    private static String launch() throws IOException {
        // The script's errors go straight to the test's stderr; its stdout is read below.
        ProcessBuilder builder = new ProcessBuilder("bash", new File("stubs/local-aws.sh").getAbsolutePath(),
                "--exit-with-stdin").redirectError(ProcessBuilder.Redirect.INHERIT);
        // Ports and the seeded user reach the script through its environment; the user and
        // password are the ones the tests sign in with.
        builder.environment().put("DYNAMODB_PORT", Integer.getInteger("dynamodb.port", 0).toString());
        builder.environment().put("COGNITO_IDP_PORT", Integer.getInteger("cognito.idp.port", 0).toString());
        builder.environment().put("USER_POOL_ID", USER_POOL_ID);
        builder.environment().put("APP_CLIENT_ID", APP_CLIENT_ID);
        builder.environment().put("SEED_USER", USER);
        builder.environment().put("SEED_PASSWORD", PASSWORD);
        final Process process = builder.start();
        // The process keeps running after launch returns; this hook ends it when the JVM shuts
        // down.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                process.destroy();
            }
        }));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        // Output before the ready line is skipped; null, the end of the stream, means the script
        // exited first.
        while (line != null && !line.startsWith("ready ")) {
            line = out.readLine();
        }
        if (line == null) {
            try {
                // Reports the script's exit code so that a failed start can be traced.
                System.err.println("local-aws.sh ended with exit code " + process.waitFor());
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return line;
    }
}

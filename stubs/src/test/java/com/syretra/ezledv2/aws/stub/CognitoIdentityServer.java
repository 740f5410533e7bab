/*
 * Stand-in for Amazon Cognito Identity (no served package emulates it): a JDK HttpServer on loopback
 * speaking the service's JSON 1.1 protocol for the two calls the app's credentials provider makes,
 * GetId and GetCredentialsForIdentity (enhanced flow). A login token is taken when its provider key is
 * its issuer without the scheme, it has not expired and its RS256 signature checks against the
 * issuer's JWKS; otherwise the answer is NotAuthorizedException, as the real service gives.
 */
package com.syretra.ezledv2.aws.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CognitoIdentityServer implements HttpHandler {

    private final HttpServer server;
    private final String region;
    /** Identity id of each user, by issuer and subject. */
    private final Map<String, String> identities = new ConcurrentHashMap<String, String>();

    public CognitoIdentityServer(int port, String region) throws IOException {
        this.region = region;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        JsonObject request = new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            // Every call here needs exactly one login that checks, and the request's
            // IdentityPoolId is never read. The real service gives an unauthenticated identity to
            // a GetId without Logins where the pool allows it, accepts several linked logins in
            // one map, and requires a valid pool id.
            String identityId = identityOf(request.getAsJsonObject("Logins"));
            if ("AWSCognitoIdentityService.GetId".equals(target)) {
                answer.addProperty("IdentityId", identityId);
            } else if ("AWSCognitoIdentityService.GetCredentialsForIdentity".equals(target)) {
                if (!identityId.equals(request.get("IdentityId").getAsString())) {
                    throw new IllegalArgumentException("Logins don't match the identity");
                }
                JsonObject credentials = new JsonObject();
                credentials.addProperty("AccessKeyId", "ASIA" + random(16));
                credentials.addProperty("SecretKey", random(40));
                credentials.addProperty("SessionToken", random(64));
                credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
                answer.addProperty("IdentityId", identityId);
                answer.add("Credentials", credentials);
            } else {
                status = 400;
                answer.addProperty("__type", "UnknownOperationException");
            }
        } catch (Exception e) {
            status = 400;
            answer.addProperty("__type", "NotAuthorizedException");
            answer.addProperty("message", "Invalid login token. " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The identity of the one login that checks; throws for one that doesn't. */
    private String identityOf(JsonObject logins) throws Exception {
        if (logins == null || logins.entrySet().size() != 1) {
            throw new IllegalArgumentException("one login expected");
        }
        Map.Entry<String, JsonElement> login = logins.entrySet().iterator().next();
        String[] parts = login.getValue().getAsString().split("\\.");
        JsonObject header = json(parts[0]);
        JsonObject claims = json(parts[1]);
        String issuer = claims.get("iss").getAsString();
        if (!issuer.replaceFirst("^https?://", "").equals(login.getKey())) {
            throw new IllegalArgumentException("provider key is not the token's issuer");
        }
        if (claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) {
            throw new IllegalArgumentException("token expired");
        }
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initVerify(keyOf(issuer, header.get("kid").getAsString()));
        rsa.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!rsa.verify(Base64.getUrlDecoder().decode(parts[2]))) {
            throw new IllegalArgumentException("bad signature");
        }
        String user = issuer + "/" + claims.get("sub").getAsString();
        // Identity ids are kept by issuer and subject alone, so a user gets the same id whichever
        // pool the request names. In the real service each identity belongs to one identity pool.
        String identityId = identities.get(user);
        if (identityId == null) {
            identityId = region + ":" + UUID.randomUUID();
            identities.put(user, identityId);
        }
        return identityId;
    }

    private static PublicKey keyOf(String issuer, String kid) throws Exception {
        JsonObject jwks = new JsonParser().parse(read(new URL(issuer + "/.well-known/jwks.json").openStream()))
                .getAsJsonObject();
        for (JsonElement element : jwks.getAsJsonArray("keys")) {
            JsonObject key = element.getAsJsonObject();
            if (kid.equals(key.get("kid").getAsString())) {
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(1, Base64.getUrlDecoder().decode(key.get("n").getAsString())),
                        new BigInteger(1, Base64.getUrlDecoder().decode(key.get("e").getAsString()))));
            }
        }
        throw new IllegalArgumentException("unknown key " + kid);
    }

    private static JsonObject json(String base64) {
        return new JsonParser().parse(new String(Base64.getUrlDecoder().decode(base64), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static String random(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(UUID.randomUUID().toString().replace("-", "").toUpperCase());
        }
        return text.substring(0, length);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}

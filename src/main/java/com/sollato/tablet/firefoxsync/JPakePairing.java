package com.sollato.tablet.firefoxsync;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Pairing with a desktop that is already signed in, through a channel of the setup service. The
 * pairing code shown here is an 8-character secret followed by the channel name; typed into the
 * desktop it lets both sides agree on a key (J-PAKE in the 2048-bit MODP group of RFC 3526, with
 * Schnorr proofs from SrpHandshake) without the secret crossing the wire. The desktop then sends
 * the account's credentials encrypted with that key.
 * <p>
 * Messages are JSON {type, payload} that each side PUTs to the channel and the other GETs: this
 * side sends receiver1..3 and waits for sender1..3. Big numbers travel as hex.
 */
public class JPakePairing {
    private static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22"
            + "514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7E"
            + "C6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE4"
            + "5B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F35620"
            + "8552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C"
            + "180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D226"
            + "1898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
    /** P is a safe prime, so the squares mod P, which 2 generates, form a group of order Q. */
    private static final BigInteger Q = P.shiftRight(1);
    private static final BigInteger G = BigInteger.valueOf(2);
    private static final String SECRET_CHARS = "23456789abcdefghijkmnpqrstuvwxyz";
    /** Plain text of the key confirmation, which the desktop decrypts before sending anything. */
    private static final String KEY_CHECK = "0123456789ABCDEF";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SyncHttpClient http = new SyncHttpClient();
    private final String channelUrl;
    private final String clientId;
    private final String pairingCode;
    /** The secret as a number, the shared weak password of J-PAKE. */
    private final BigInteger secret;

    private BigInteger x1, x2, gx1, gx2, gx3, gx4;
    private RecordKeyBundle keys;
    private JSONObject credentials;
    private boolean closed;

    /**
     * Opens a new channel at the setup service (URL ending in "/"), which names it.
     */
    public JPakePairing(String setupUrl) throws IOException, JSONException {
        boolean opened = false;
        try {
            byte[] id = new byte[128];
            RANDOM.nextBytes(id);
            clientId = new String(HexUtil.encode(id), "US-ASCII");

            String channel = new JSONTokener(send(new HttpGet(setupUrl + "new_channel")))
                    .nextValue().toString();
            channelUrl = setupUrl + channel;

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(SECRET_CHARS.charAt(RANDOM.nextInt(SECRET_CHARS.length())));
            }
            secret = new BigInteger(1, sb.toString().getBytes("US-ASCII"));
            pairingCode = sb.append(channel).toString();
            opened = true;
        } finally {
            if (!opened) {
                http.shutdown();
            }
        }
    }

    public String getPairingCode() {
        return pairingCode;
    }

    /**
     * Sends g^x1 and g^x2 with proofs of x1 and x2.
     */
    public void beginStepOne() throws IOException, JSONException {
        x1 = randomExponent();
        x2 = randomExponent();
        gx1 = G.modPow(x1, P);
        gx2 = G.modPow(x2, P);
        put("receiver1", new JSONObject()
                .put("gx1", hex(gx1))
                .put("gx2", hex(gx2))
                .put("zkp_x1", prove(G, x1, gx1))
                .put("zkp_x2", prove(G, x2, gx2)));
    }

    /**
     * True once the desktop's g^x3 and g^x4 are there; a failing proof throws.
     */
    public boolean isDesktopMessageOneReady() throws IOException, JSONException, CryptoException {
        JSONObject payload = poll("sender1");
        if (payload == null) {
            return false;
        }
        gx3 = new BigInteger(payload.getString("gx3"), 16);
        gx4 = new BigInteger(payload.getString("gx4"), 16);
        verify(G, gx3, payload.getJSONObject("zkp_x3"));
        verify(G, gx4, payload.getJSONObject("zkp_x4"));
        return true;
    }

    /**
     * Sends A = (g^x1 g^x3 g^x4)^(x2 s) with a proof of x2 s.
     */
    public void beginStepTwo() throws IOException, JSONException {
        BigInteger base = gx1.multiply(gx3).multiply(gx4).mod(P);
        BigInteger exponent = x2.multiply(secret).mod(Q);
        BigInteger a = base.modPow(exponent, P);
        put("receiver2", new JSONObject()
                .put("A", hex(a))
                .put("zkp_A", prove(base, exponent, a)));
    }

    /**
     * True once the desktop's B is there. Then the key is K = (B / g^(x2 x4 s))^x2, the same the
     * desktop derives, and the key bundle is taken from SHA-256(K).
     */
    public boolean isDesktopMessageTwoReady()
            throws IOException, JSONException, CryptoException, GeneralSecurityException {
        JSONObject payload = poll("sender2");
        if (payload == null) {
            return false;
        }
        BigInteger b = new BigInteger(payload.getString("B"), 16);
        verify(gx1.multiply(gx2).multiply(gx3).mod(P), b, payload.getJSONObject("zkp_B"));

        BigInteger mask = gx4.modPow(x2.multiply(secret).mod(Q), P);
        BigInteger k = b.multiply(mask.modInverse(P)).mod(P).modPow(x2, P);
        byte[] master = MessageDigest.getInstance("SHA-256").digest(CryptoUtils.toUnsignedBytes(k));
        KeyBundle bundle = new KeyBundle(this, master);
        keys = new RecordKeyBundle(bundle.getEncKey(), bundle.getHmacKey());
        return true;
    }

    /**
     * Sends the key confirmation, KEY_CHECK encrypted with the agreed key.
     */
    public void beginStepThree() throws IOException, JSONException, GeneralSecurityException {
        put("receiver3", SyncCrypto.getInstance().encrypt(keys, KEY_CHECK));
    }

    /**
     * True once the encrypted credentials are there and decrypted. A record that fails the HMAC
     * check, as it does after a mistyped code, throws.
     */
    public boolean isDesktopMessageThreeReady()
            throws IOException, JSONException, GeneralSecurityException {
        JSONObject payload = poll("sender3");
        if (payload == null) {
            return false;
        }
        credentials = new JSONObject(SyncCrypto.getInstance().decrypt(keys.encryptionKey,
                keys.hmacKey, payload.getString("ciphertext"), payload.getString("IV"),
                payload.getString("hmac")));
        return true;
    }

    /**
     * {serverURL, account, password, synckey} as the desktop sent them; null before step three.
     */
    public JSONObject getCredentials() {
        return credentials;
    }

    /**
     * Releases the connection. Safe to call more than once and on any thread, since it does no
     * network work; the service drops idle channels itself.
     */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            http.shutdown();
        }
    }

    private static BigInteger randomExponent() {
        BigInteger x;
        do {
            x = BigIntegerUtils.randomBelow(Q);
        } while (x.signum() == 0);
        return x;
    }

    private static String hex(BigInteger value) {
        return CryptoUtils.toHexString(value);
    }

    /**
     * Proof of knowing x with value = generator^x, signed as "receiver".
     */
    private static JSONObject prove(BigInteger generator, BigInteger x, BigInteger value)
            throws JSONException {
        SrpHandshake proof = new SrpHandshake(P, Q, generator, value, x, "receiver");
        return new JSONObject()
                .put("gr", hex(proof.ephemeral))
                .put("b", hex(proof.secret))
                .put("id", "receiver");
    }

    private static void verify(BigInteger generator, BigInteger value, JSONObject zkp)
            throws JSONException, CryptoException {
        SrpHandshake proof = new SrpHandshake();
        proof.ephemeral = new BigInteger(zkp.getString("gr"), 16);
        proof.secret = new BigInteger(zkp.getString("b"), 16);
        if (!"sender".equals(zkp.getString("id"))
                || !SrpHandshake.verify(P, Q, generator, value, proof, "sender")) {
            throw new CryptoException(CryptoError.SHA_ERROR, "desktop proof failed");
        }
    }

    private void put(String type, JSONObject payload) throws IOException, JSONException {
        HttpPut request = new HttpPut(channelUrl);
        StringEntity entity = new StringEntity(
                new JSONObject().put("type", type).put("payload", payload).toString(), "UTF-8");
        entity.setContentType("application/json");
        request.setEntity(entity);
        send(request);
    }

    /**
     * The payload of the channel's message when it has the expected type, otherwise null: the
     * channel still holds this side's own message, or nothing yet.
     */
    private JSONObject poll(String type) throws IOException, JSONException {
        String body = send(new HttpGet(channelUrl));
        if (body == null) {
            return null;
        }
        JSONObject message = new JSONObject(body);
        return type.equals(message.optString("type")) ? message.getJSONObject("payload") : null;
    }

    /**
     * Returns the body, or null for 304 and 404 (no message yet). Other statuses of 300 or more
     * throw HttpStatusException.
     */
    private String send(HttpRequestBase request) throws IOException {
        request.addHeader("X-KeyExchange-Id", clientId);
        HttpResponse response = http.execute(request);
        HttpEntity entity = response.getEntity();
        String body = (entity == null) ? null : EntityUtils.toString(entity, "UTF-8");
        int status = response.getStatusLine().getStatusCode();
        if (status == 304 || status == 404) {
            return null;
        }
        if (status >= 300) {
            throw new HttpStatusException(status, response.getStatusLine().getReasonPhrase());
        }
        return body;
    }
}

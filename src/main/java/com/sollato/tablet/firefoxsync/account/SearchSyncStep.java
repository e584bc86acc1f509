/*
 * Moves the account from state "cohabiting" to "married". It generates an RSA key pair and sends
 * the public modulus and exponent to the account server's certificate/sign endpoint, signed with
 * the session token. The state is saved only once the certificate has come back.
 */
package com.sollato.tablet.firefoxsync.account;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONObject;

import com.sollato.tablet.firefoxsync.StageStopException;
import com.sollato.tablet.firefoxsync.SyncSession;
import com.sollato.tablet.firefoxsync.SyncStep;

/**
 * State "cohabiting" -> "married": makes a new RSA key pair and has the account server sign its
 * public key into a certificate, valid for a day, with the session token.
 */
public class SearchSyncStep extends SyncStep {
    private final int stepId = 202;

    public SearchSyncStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();

        AccountServer server = monitor.getAccountServer();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit modulus; generating it can take noticeable time on a tablet, which is why
            // it runs here in a sync step.
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();

            // Modulus and exponent go as decimal strings from BigInteger.toString(); duration is
            // in milliseconds, 24*60*60*1000 = 86,400,000.
            JSONObject body = new JSONObject()
                    .put("publicKey", new JSONObject()
                            .put("algorithm", "RS")
                            .put("n", publicKey.getModulus().toString())
                            .put("e", publicKey.getPublicExponent().toString()))
                    .put("duration", 24 * 60 * 60 * 1000L);
            String certificate = AccountServer.call(monitor,
                    server.state.getString("authServer") + "certificate/sign", body,
                    server.sessionAuth()).getString("cert");

            // Key pair and certificate are stored together and only after the call succeeds, so a
            // failed request leaves the earlier key and certificate as they were.
            server.setKeyPair(pair);
            server.state.put("certificate", certificate);
        } catch (Exception e) {
            // Every failure, including a missing "cert" field, ends the step through
            // AccountServer.stop, so the save below is skipped and the state stays "cohabiting".
            throw AccountServer.stop(getStepId(), e);
        }
        server.save("married");
    }

    @Override
    public int getStepId() {
        return stepId;
    }
}

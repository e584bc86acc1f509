package com.sollato.tablet.firefoxsync.account;

import android.content.Context;

import java.security.MessageDigest;

import com.sollato.tablet.firefoxsync.CryptoUtils;
import com.sollato.tablet.firefoxsync.HexUtil;
import com.sollato.tablet.firefoxsync.StageStopException;
import com.sollato.tablet.firefoxsync.SyncSession;
import com.sollato.tablet.firefoxsync.SyncStep;

/**
 * State "engaged" -> "cohabiting": fetches the account keys with the key-fetch token and keeps kB.
 * The reply bundle is 64 bytes of kA || wrapped kB, XOR-masked, followed by their HMAC; mask and
 * HMAC key come from the key-request key that the token yields. kB is the wrapped kB XOR
 * unwrapBKey, which only the password gives.
 */
public class ClipboardSyncStep extends SyncStep {
    private final int stepId = 201;

    public ClipboardSyncStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();

        AccountServer server = monitor.getAccountServer();
        try {
            byte[] token = AccountServer.hkdf(
                    HexUtil.decode(server.state.getString("keyFetchToken")), "keyFetchToken", 96);
            byte[] keyRequestKey = CryptoUtils.subArray(token, 64, 32);
            String bundleHex = AccountServer.call(monitor,
                    server.state.getString("authServer") + "account/keys", null,
                    AccountServer.tokenAuth(token)).getString("bundle");
            byte[] bundle = HexUtil.decode(bundleHex);
            if (bundle.length != 96) {
                throw new StageStopException(getStepId(), 16, "account keys of wrong size");
            }

            byte[] response = AccountServer.hkdf(keyRequestKey, "account/keys", 96);
            byte[] masked = CryptoUtils.subArray(bundle, 0, 64);
            byte[] mac = CryptoUtils.hmacSha256(masked, CryptoUtils.subArray(response, 0, 32));
            if (!MessageDigest.isEqual(mac, CryptoUtils.subArray(bundle, 64, 32))) {
                throw new StageStopException(getStepId(), 16, "account keys failed verification");
            }

            byte[] unwrapBKey = HexUtil.decode(server.state.getString("unwrapBKey"));
            byte[] kB = new byte[32];
            for (int i = 0; i < 32; i++) {
                kB[i] = (byte) (masked[32 + i] ^ response[64 + i] ^ unwrapBKey[i]);
            }

            server.state.put("kB", new String(HexUtil.encode(kB), "US-ASCII"));
            server.state.remove("keyFetchToken");
            server.state.remove("unwrapBKey");
        } catch (StageStopException e) {
            throw e;
        } catch (Exception e) {
            throw AccountServer.stop(getStepId(), e);
        }
        server.save("cohabiting");
    }

    @Override
    public int getStepId() {
        return stepId;
    }
}

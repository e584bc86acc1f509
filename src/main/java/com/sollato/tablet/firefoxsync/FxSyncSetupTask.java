/*
 * Pairs with a desktop through JPakePairing on a background thread, then stores the received
 * account credentials in SyncPreferences. runSetup drives the three rounds in order and publishes
 * progress values 0 to 7, which handleProgress turns into UI on the main thread. The outcome is a
 * SyncException whose errorCode is 0 on success, and handleResult acts on that code. pairingCode
 * and syncClient are written on the background thread and read by the main-thread callbacks.
 */
package com.sollato.tablet.firefoxsync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.PopupManager;

import org.json.JSONObject;

public class FxSyncSetupTask extends AsyncTask<String, Integer, SyncException> {
    private static final String TAG = FxSyncSetupTask.class.getSimpleName();

    private UILoginActivity activity;
    private JPakePairing syncClient;
    private String pairingCode;

    public FxSyncSetupTask(UILoginActivity activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Requires at least one param, and params[0] is the desktop push URL. isCancelled is checked
     * between every step, so a cancelled task stops at the next step boundary with code 1.
     */
    protected SyncException runSetup(final String... params) {
        String desktopPushUrl = params[0];

        SyncException setupResult = new SyncException(0, "Success.");

        try {
            if (isCancelled()) {
                return cancelledResult();
            }
            publishProgress(0);
            
            syncClient = new JPakePairing(desktopPushUrl);

            if (isCancelled()) {
                return cancelledResult();
            }
            // pairingCode is set before progress 1 is published, so handleProgress can show it.
            pairingCode = syncClient.getPairingCode();
            publishProgress(1);
            
            if (isCancelled()) {
                return cancelledResult();
            }
            syncClient.beginStepOne();
            publishProgress(2);
            
            if (isCancelled()) {
                return cancelledResult();
            }
            boolean firstMsgReady = false;
            // Polls 300 times with 1000 ms sleeps, giving the desktop about 300 seconds before
            // code 2 is returned. Because isCancelled is checked after each sleep, a cancel is
            // noticed within about a second.
            for (int i = 0; i < 300; i++) { // 5 Minutes
                Thread.sleep(1000); // 1 second
                
                if (isCancelled()) {
                    return cancelledResult();
                }
                if (syncClient.isDesktopMessageOneReady()) {
                    firstMsgReady = true;
                    break;
                }
            }
            if (!firstMsgReady) {
                return new SyncException(2, "Get desktop message one timeout.");
            }
            publishProgress(3);
            
            if (isCancelled()) {
                return cancelledResult();
            }
            syncClient.beginStepTwo();
            publishProgress(4);

            if (isCancelled()) {
                return cancelledResult();
            }
            boolean secondMsgReady = false;
            // The later rounds allow 20 × 1000 ms, about 20 seconds, and fail with code 3 here and
            // code 4 for the third message.
            for (int i = 0; i < 20; i++) { // 20 seconds
                Thread.sleep(1000); // 1 second
                
                if (isCancelled()) {
                    return cancelledResult();
                }
                if (syncClient.isDesktopMessageTwoReady()) {
                    secondMsgReady = true;
                    break;
                }
            }
            if (!secondMsgReady) {
                return new SyncException(3, "Get desktop message two timeout.");
            }
            publishProgress(5);
            
            if (isCancelled()) {
                return cancelledResult();
            }
            syncClient.beginStepThree();
            publishProgress(6);
            
            if (isCancelled()) {
                return cancelledResult();
            }
            boolean thirdMsgReady = false;
            for (int i = 0; i < 20; i++) { // 20 seconds
                Thread.sleep(1000); // 1 second

                if (isCancelled()) {
                    return cancelledResult();
                }
                if (syncClient.isDesktopMessageThreeReady()) {
                    thirdMsgReady = true;
                    break;
                }
            }
            if (!thirdMsgReady) {
                return new SyncException(4, "Get desktop message three timeout.");
            }
            publishProgress(7);
            
            syncClient.close();
            // A missing key makes getString throw JSONException, which reaches the generic catch
            // as code 20. Keys that are present but empty give code 5 instead.
            JSONObject json = syncClient.getCredentials();
            String server = json.getString("serverURL");
            String accountName = json.getString("account");
            String password = json.getString("password");
            String key = json.getString("synckey");
            
            if (TextUtils.isEmpty(server) || TextUtils.isEmpty(accountName) 
                    || TextUtils.isEmpty(password) || TextUtils.isEmpty(key)) {
                return new SyncException(5, "Invalid server response.");
            }
            
            // Preferences are written only after all four values pass the check, so a setup that
            // fails earlier leaves them unchanged.
            SyncPreferences spref = SyncPreferences.getInstance();
            spref.setVersion(1);
            spref.setAuthUrl(server);
            spref.setAccountName(accountName);
            spref.setAccountPassword(password);
            spref.setAccountKey(key);
            
            return setupResult;
            
        } catch (CryptoException e) {
            // CryptoException maps to code 10. Any other exception maps to code 20, and this
            // includes an InterruptedException from the sleeps.
            return new SyncException(10, e);
        } catch (Exception e) {
            return new SyncException(20, e);
        } finally {
            // Runs on every exit path, including the early returns.
            if (syncClient != null) {
                syncClient.close();
            }
        }
    }
    
    private SyncException cancelledResult() {
        return new SyncException(1, "User cancelled.");
    }

    /**
     * Runs on the main thread with each value passed to publishProgress. Values 1 and 2 show the
     * pairing code. Values 3 to 7 show the progress dialog only if it is not already up, so
     * repeated values do not open it again.
     */
    protected void handleProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        Logger.debug(TAG, "FxsyncSetupTask.onProgressUpdate, value=" + progress[0]);
        
        switch (progress[0]) {
            case 0:
                break;
            case 1:
                activity.showRecoveryKey(pairingCode);
                break;
            case 2:
                activity.showRecoveryKey(pairingCode);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                PopupManager progressDialog = activity.getProgressDialog();
                if (progressDialog != null) {
                    if (!progressDialog.isDialogShowing()) {
                        progressDialog.showProgressDialog(null, activity.buildConfirmDialogParams());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any non-zero code, whether from a timeout or an error, dismisses the progress dialog and
     * reopens the first menu. When the task was cancelled, AsyncTask calls onCancelled instead of
     * this.
     */
    protected void handleResult(SyncException status) {
        super.onPostExecute(status);
        Logger.debug(TAG, "FxsyncSetupTask.onPostExecute, status=" + status.errorCode + ", msg=" + status.getMessage());

        if (status.errorCode == 0) {
            activity.resetSyncService();
            activity.finishWithResult(true);
        }
        else {
            PopupManager progressMgr = activity.getProgressDialog();
            if (progressMgr != null) {
                progressMgr.scheduleDismissProgressDialog(null);

                progressMgr.showDialog(null, activity.buildFirstMenuEntry());
            }
        }
    }

    @Override
    protected SyncException doInBackground(String... params) {
        return runSetup(params);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        handleProgress(progress);
    }

    @Override
    protected void onPostExecute(SyncException result) {
        handleResult(result);
    }

    /**
     * syncClient is still null if cancellation came before the first step created it.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        
        if (syncClient != null) {
            syncClient.close();
        }
    }
    
}

package com.sollato.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Process;

import com.sollato.tablet.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a copy of the open tabs in a file while session recovery is on, so the next start (after
 * an exit or a crash) opens them again. Saves are asked for often; they are gathered on the UI
 * thread and written to the file on a background thread.
 */
final class RestoreRecoveryHandler implements Runnable {
    private static final String LOGTAG = "rrc";
    /** Saves asked for within this time become one. */
    private static final long SAVE_DELAY = 500;

    private final MainController controller;
    private final File stateFile;
    private final Handler uiHandler = new Handler();
    private final HandlerThread thread =
            new HandlerThread("RestoreRecovery", Process.THREAD_PRIORITY_BACKGROUND);
    private Handler writer;

    private RestoreRecoveryHandler(MainController controller) {
        this.controller = controller;
        stateFile = new File(controller.getActivity().getFilesDir(), "restore_recovery");
    }

    static RestoreRecoveryHandler create(MainController controller) {
        return new RestoreRecoveryHandler(controller);
    }

    void start() {
        thread.start();
        writer = new Handler(thread.getLooper());
    }

    /**
     * Starts the session: the saved tabs come back, if any, and the intent is handled after them.
     */
    void restore(Intent intent) {
        controller.handleIntent(read(), intent);
    }

    /** Saves the tabs a moment later. */
    void requestSave() {
        uiHandler.removeCallbacks(this);
        uiHandler.postDelayed(this, SAVE_DELAY);
    }

    @Override
    public void run() {
        Bundle state = controller.buildRestoreBundle();
        if (state == null) {
            writer.post(new Runnable() {
                @Override
                public void run() {
                    stateFile.delete();
                }
            });
        } else {
            save(state);
        }
    }

    /** Writes the state now; the bundle is flattened here, on the caller's thread. */
    void save(Bundle state) {
        uiHandler.removeCallbacks(this);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        final byte[] data = parcel.marshall();
        parcel.recycle();
        writer.post(new Runnable() {
            @Override
            public void run() {
                write(data);
            }
        });
    }

    private void write(byte[] data) {
        File tmp = new File(stateFile.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            out = null;
            if (!tmp.renameTo(stateFile)) {
                Logger.warn(LOGTAG, "could not replace " + stateFile);
            }
        } catch (IOException e) {
            Logger.error(LOGTAG, "saving the tabs failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /** The saved tabs, or null when there are none or the file cannot be read. */
    private Bundle read() {
        if (!stateFile.exists()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        FileInputStream in = null;
        try {
            in = new FileInputStream(stateFile);
            byte[] data = new byte[(int) stateFile.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parcel.unmarshall(data, 0, read);
            parcel.setDataPosition(0);
            Bundle state = parcel.readBundle(getClass().getClassLoader());
            return state != null && !state.isEmpty() ? state : null;
        } catch (Exception e) {
            Logger.error(LOGTAG, "reading the saved tabs failed", e);
            return null;
        } finally {
            parcel.recycle();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}

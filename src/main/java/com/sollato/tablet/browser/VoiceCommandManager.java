/*
 * Loads voice commands from resources once, at construction. findCommand returns the first command
 * whose keywords contain the spoken input, and executeCommand carries that command out on the
 * browser controller. Each name in R.array.voice_commands names another resource of the same type,
 * whose strings are parsed into a VoiceCommand. A name that fails to resolve or parse is logged
 * and skipped.
 */
package com.sollato.tablet.browser;

import android.content.Context;
import android.content.res.Resources;

import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.TabInfo;
import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import java.util.ArrayList;

public class VoiceCommandManager {
    private Context context;
    private BrowserController2 browser;
    /**
     * Kept in resource order, which decides which command wins when keywords overlap.
     */
    private ArrayList<VoiceCommand> commands;

    public VoiceCommandManager(Context context, BrowserController2 browser) {
        this.context = context;
        this.browser = browser;
        commands = new ArrayList<VoiceCommand>();
        loadCommands();
    }

    // Load commands from the resource file.
    private void loadCommands() {
        Resources res = context.getResources();
        String commands[] = res.getStringArray(R.array.voice_commands);
        // The type name of the list itself, used to look up each named entry as the same kind of
        // resource.
        String resTypeName = res.getResourceTypeName(R.array.voice_commands);
        for (int i = 0; i < commands.length; i++) {
            VoiceCommand command = null;
            // Any exception, from the resource lookup or from VoiceCommand parsing, leaves command
            // null, so the entry is dropped.
            try {
                // get the string array resource id by the name
                int resId = BrowserUtils.getResourceId(context, resTypeName, commands[i]);
                Logger.debug("voice", "resName = " + commands[i] + " resId = " + resId);
                command = new VoiceCommand(this, res.getStringArray(resId));
            } catch (Exception e) {
                Logger.debug("voice", "getResIdFromName " + e.toString());
                e.printStackTrace();
            }
            if (command != null) {
                this.commands.add(command);
            }
        }
    }

    // Find a command with a keyword matches the input string
    public VoiceCommand findCommand(String input) {
        // Returns the first match in load order, or null when nothing matches, including for empty
        // input.
        for (int i = 0; i < commands.size(); i++) {
            VoiceCommand command = commands.get(i);
            if(command.matchesKeyword(input)) {
                return command;
            }
        }
        return null;
    }
    
    // Execute the matched command
    public void executeCommand(VoiceCommand command) {
        switch(command.getType()) {
        case VoiceCommand.COMMAND_CLASS_ACTION:
            // Action ids 0, 1, 3, 4, 5 and 7 are handled; any other id does nothing.
            switch(command.getActionId()) {
            case 0:
                // Id 0 opens the configured homepage in a new tab; id 1 opens
                // BrowserUtils.getHomeUrl() with the extra true flag.
                browser.openTab(new TabInfo(BrowserSettings.getInstance().getHomepage()));
                break;
            case 1:
                browser.openTab(new TabInfo(BrowserUtils.getHomeUrl(), true));
                break;
            case 3:
                // Back and forward are skipped when there is no current tab.
                if (browser.getCurrentTab() != null) {
                    browser.getCurrentTab().goBackOrForward(-1);
                }
                break;
            case 4: 
                if (browser.getCurrentTab() != null) {
                    browser.getCurrentTab().goForward();
                }
                break;
            case 5:    
                browser.closeTab(browser.getCurrentTab());
                break;
            case 7: 
                browser.addBookmarkFromTab();
                break;
            }
            break;
        case VoiceCommand.COMMAND_CLASS_TEXT:
            // A text command loads its stored text into the current tab; for home URLs, that text
            // was already replaced by the homepage.
            browser.loadUrl(browser.getCurrentTab(), command.getText());
            break;
        }
    }
}

package com.sollato.tablet.browser;

import android.text.TextUtils;

public class VoiceCommand {
    final VoiceCommandManager owner;
    private int type;
    private int actionId;   // only used for 'action' type command.
    private String[] keywords;
    private String text;    // only used for 'text' type command.
    
    public VoiceCommand(VoiceCommandManager owner, String[] strings) {
        this.owner = owner;
        type = VoiceCommand.COMMAND_CLASS_ACTION;
        actionId = BrowserDb.noId;
        
        actionId = Integer.valueOf(strings[0]);
        type = Integer.valueOf(strings[1]);
        switch (type) {
        case VoiceCommand.COMMAND_CLASS_ACTION:
            // The strings we get is the actionId, type, and keywords.
            // Get the keywords from strings and put them into a new array. 
            keywords = new String[strings.length - 2];
            for (int i = 0; i < keywords.length; i++) {
                keywords[i] = strings[i + 2];
            }
            break;
        case VoiceCommand.COMMAND_CLASS_TEXT:
            // The strings we get is the actionId, type, text, and keywords.
            // Get the text from strings and put the rest keywords into a new array. 
            text = strings[2];
            if (HomeManager.isHomeUrl(text)) {
                text = BrowserSettings.getInstance().getHomepage();
            }
            keywords = new String[strings.length - 3];
            for (int i = 0; i < keywords.length; i++) {
                keywords[i] = strings[i + 3];
            }
            break;
        }
    }

    public static final int COMMAND_CLASS_ACTION = 0;
    public static final int COMMAND_CLASS_TEXT = 1;
    
    public int getType() {
        return type;
    }
    
    public String getText() {
        return text;
    }
    
    public int getActionId() {
        return actionId;
    }

    // Check if the input string equals to any of the keywords.
    public boolean matchesKeyword(String input) {
        if (TextUtils.isEmpty(input)) return false;
        for (int i = 0; i < keywords.length; i++) {
            if (keywords[i].equals(input)) {
                return true;
            }
        }
        return false;
    }
}

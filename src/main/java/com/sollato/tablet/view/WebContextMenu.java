/*
 * Drives a text-selection toolbar shown as a popup at the top of a web view, plus a dropdown list
 * of actions opened from its menu button. Touches on the three toolbar buttons pass through
 * AnchorTouchListener into setButtonHighlight and handleButtonClick. The dropdown is built on
 * first open, and its item clicks map the row position to an action string. That string goes to
 * the web view to finish the selection. Nothing appears until showToolbar is called, and
 * hideToolbar closes both popups.
 */
package com.sollato.tablet.view;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class WebContextMenu
{

    /**
     * menuLabels and menuActions are parallel lists: the label at position n is shown in the menu,
     * and the action at n is sent when that row is clicked.
     */
    private ArrayList<String> menuLabels;
    private ArrayList<String> menuActions;
    private BoatWebView webView;
    private PopupWindow toolbarPopup;
    private LinearLayout toolbarContainer;
    private Button closeButton;
    private PopupWindow menuPopup;
    /**
     * Package-visible so that OutsideTouchListener can compare touch coordinates with the list's
     * size.
     */
    ListView menuList;
    private ArrayAdapter<String> menuAdapter;
    private ImageView primaryButton;
    private ImageView menuButton;
    /**
     * Holds the one AnchorTouchListener shared by all three toolbar buttons.
     */
    private View.OnTouchListener outsideTouchListener;

    public WebContextMenu(BoatWebView webview)
    {
        outsideTouchListener = new AnchorTouchListener(this);
        webView = webview;
        LayoutInflater layoutinflater = (LayoutInflater)webview.getContext().getSystemService("layout_inflater");
        toolbarContainer = (LinearLayout)layoutinflater.inflate(0x7f030067, null);
        primaryButton = (ImageView)toolbarContainer.findViewById(0x7f0d01d7);
        primaryButton.setOnTouchListener(outsideTouchListener);
        menuButton = (ImageView)toolbarContainer.findViewById(0x7f0d01d9);
        menuButton.setOnTouchListener(outsideTouchListener);
        closeButton = (Button)toolbarContainer.findViewById(0x7f0d01d8);
        // When isSdkAbove8 is false, the close button is hidden (8) and gets no touch listener.
        if(com.sollato.tablet.util.BrowserUtils.isSdkAbove8())
        {
            closeButton.setOnTouchListener(outsideTouchListener);
        } else
        {
            closeButton.setVisibility(8);
        }
        createToolbar();
    }

    private void createToolbar()
    {
        if(toolbarPopup == null)
        {
            toolbarPopup = new PopupWindow(toolbarContainer);
            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the toolbar spans the full width at
            // its content's height.
            toolbarPopup.setHeight(-2);
            toolbarPopup.setWidth(-1);
            toolbarPopup.setTouchable(true);
            // Not focusable, so the window underneath keeps key focus while the toolbar is
            // showing.
            toolbarPopup.setFocusable(false);
            toolbarPopup.setOutsideTouchable(false);
            toolbarPopup.setClippingEnabled(true);
            toolbarPopup.setAnimationStyle(0x7f0f0007);
        }
    }

    /**
     * Builds the popup only once. Later calls still read the two dimensions but otherwise do
     * nothing.
     */
    private void createMenu()
    {
        Resources resources = webView.getContext().getResources();
        int i = resources.getDimensionPixelSize(0x7f0b002c);
        int j = resources.getDimensionPixelSize(0x7f0b0028);
        if(menuPopup == null)
        {
            loadMenuItems();
            // i is the row height and j the side padding that MenuItemAdapter applies.
            menuAdapter = new MenuItemAdapter(this, webView.getContext(), 0x7f030047, 0x7f0d0176, menuLabels, i, j);
            menuList = new ListView(webView.getContext());
            menuList.setOnTouchListener(new OutsideTouchListener(this));
            menuList.setOnKeyListener(new MenuKeyListener(this));
            menuList.setAdapter(menuAdapter);
            menuList.setBackgroundResource(0x7f02033a);
            menuList.setCacheColorHint(0);
            menuList.setDivider(null);
            menuList.setSelector(0x7f02033b);
            menuList.setOnItemClickListener(new MenuItemClickListener(this));
            menuPopup = new PopupWindow(menuList);
            // The three items from loadMenuItems let the popup wrap its content. More than six
            // items would cap it at six row heights, and the list would scroll.
            if(menuAdapter.getCount() > 6)
            {
                menuPopup.setHeight(i * 6);
            } else
            {
                menuPopup.setHeight(-2);
            }
            int k = resources.getDimensionPixelSize(0x7f0b002b);
            menuPopup.setWidth(k);
            menuPopup.setTouchable(true);
            // Focusable so that key events reach the list and its MenuKeyListener.
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
            menuPopup.setClippingEnabled(true);
            menuPopup.setAnimationStyle(0x7f0f0007);
        }
    }

    /**
     * Shows nothing until createMenu has built the popup.
     */
    private void showMenu()
    {
        if(menuPopup != null && webView != null && toolbarContainer != null)
        {
            int location[] = new int[2];
            webView.getLocationOnScreen(location);
            int i = location[1] + toolbarContainer.getHeight();
            // Gravity 53 is TOP|RIGHT. y is the web view's screen top plus the toolbar height, so
            // 100 + 60 places the menu at 160, right under the toolbar.
            menuPopup.showAtLocation(webView, 53, 0, i);
        }
    }

    private boolean isMenuShowing()
    {
        if(menuPopup == null)
        {
            return false;
        } else
        {
            return menuPopup.isShowing();
        }
    }

    /**
     * Returns focus to the web view even when no menu was ever created.
     */
    final void dismissMenu()
    {
        if(menuPopup != null)
        {
            menuPopup.dismiss();
        }
        webView.requestFocus();
    }

    public void showToolbar()
    {
        if(toolbarPopup != null && webView != null)
        {
            int location[] = new int[2];
            webView.getLocationOnScreen(location);
            int i = location[1];
            // Gravity 48 is TOP, with y at the web view's own screen top.
            toolbarPopup.showAtLocation(webView, 48, 0, i);
        }
    }

    public void hideToolbar()
    {
        if(toolbarPopup != null)
        {
            toolbarPopup.dismiss();
        }
        if(menuPopup != null)
        {
            menuPopup.dismiss();
        }
    }

    /**
     * Later show, dismiss and selection calls use this view. Popups already built are not rebuilt.
     */
    public void setWebView(BoatWebView webview)
    {
        webView = webview;
    }

    final void setButtonHighlight(View view, boolean flag)
    {
        // Only the three toolbar button ids change appearance, and any other view is ignored. The
        // image buttons swap background drawables, while the close button switches between a grey
        // fill and transparent.
        switch(view.getId()) {
        default:
            return;

        case 0x7f0d01d7:
            if(flag)
            {
                primaryButton.setBackgroundResource(0x7f020336);
            } else
            {
                primaryButton.setBackgroundResource(0x7f020337);
            }
            break;

        case 0x7f0d01d8:
            if(flag)
            {
                closeButton.setBackgroundColor(0xff888888);
            } else
            {
                closeButton.setBackgroundColor(0);
            }
            break;

        case 0x7f0d01d9:
            if(flag)
            {
                menuButton.setBackgroundResource(0x7f020338);
            } else
            {
                menuButton.setBackgroundResource(0x7f020339);
            }
            break;
        }
    }

    final void handleButtonClick(View view)
    {
        // The primary button finishes the selection with no action. The button held in closeButton
        // selects all text. The menu button toggles the dropdown and creates it on first use.
        switch(view.getId()) {
        default:
            return;

        case 0x7f0d01d7:
            // isSdkAbove8 chooses which of the web view's two finish methods is called, here and
            // in onMenuItemClicked.
            if(com.sollato.tablet.util.BrowserUtils.isSdkAbove8())
            {
                webView.finishFindSelection(null);
            } else
            {
                webView.finishSelection((String) null);
            }
            break;

        case 0x7f0d01d8:
            webView.selectAllText();
            break;

        case 0x7f0d01d9:
            if(isMenuShowing())
            {
                dismissMenu();
            } else
            {
                createMenu();
                showMenu();
            }
            break;
        }
    }

    private void loadMenuItems()
    {
        // Runs only once. The actions are COPY, SHARE and SEARCH, in the same order as their
        // labels.
        if(menuLabels != null && menuActions != null)
        {
            return;
        }
        Resources resources = webView.getContext().getResources();
        menuLabels = new ArrayList<String>();
        menuLabels.add(resources.getString(0x7f08002f));
        menuLabels.add(resources.getString(0x7f0801a0));
        menuLabels.add(resources.getString(0x7f0801ad));
        menuActions = new ArrayList<String>();
        menuActions.add("COPY");
        menuActions.add("SHARE");
        menuActions.add("SEARCH");
    }

    final void onMenuItemClicked(AdapterView<?> adapterview, View view, int i, long l)
    {
        // Position i indexes menuActions directly, so row order must match loadMenuItems. Before
        // the menu is built, the click does nothing.
        if(menuActions != null)
        {
            String s = menuActions.get(i);
            if(com.sollato.tablet.util.BrowserUtils.isSdkAbove8())
            {
                webView.finishFindSelection(s);
            } else
            {
                webView.finishSelection(s);
            }
        }
    }
}

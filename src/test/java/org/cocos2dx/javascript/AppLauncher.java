/*
 * A runnable entry point rather than a check: it asserts nothing and only prints. Requests are
 * held, so the first print shows the local texts and the second shows what the server sent.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (mvn test -Dtest=AppLauncher): launches AppActivity as Android does, follows the
 * activity it starts and prints the texts of the screen in front, before and after the web-server
 * stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Held before start, so requests the first screen makes while it is created also wait.
        AppHarness.holdRequests();
        Activity front = AppHarness.start();
        // If AppActivity started a screen, such as the privacy popup when there is no consent,
        // that screen is the one printed.
        Activity next = AppHarness.followNext();
        if (next != null) {
            front = next;
        }
        print(front);
        AppHarness.releaseRequests();
        print(front);
    }

    private static void print(Activity front) {
        System.out.println("== " + front.getClass().getSimpleName());
        printTexts(front.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Skips INVISIBLE and GONE views together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are printed too, since they are TextViews; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Walks depth-first in child order, so output follows the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Builds layouts and buttons through the script bridge and checks the real Android views behind
 * their ids, looked up in AppConfig.viewRegistry. The tests cover child order and moving a child
 * between parents, margins, and adding a layout to the screen. They also cover removing a layout
 * together with its attached children, transitions that change visibility and end in callbacks,
 * and a scroll view and tabs. assertChildren compares a parent's children by identity and
 * position, so it checks both which views are attached and how they are stacked.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.lanrino.ioioscript.IOIOScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private final ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);

    {
        page.send("_Start");
    }

    private static View view(String id) {
        // Throws on an id missing from the registry, so the removal test checks with containsKey
        // instead.
        return (View) AppConfig.viewRegistry.get(id).value;
    }

    private String button(String text) {
        // Returns the id of a new button with the given text.
        return page.send("App.getButton\f" + text + "\f-1\f-1\f");
    }

    private void assertChildren(String layout, String... ids) {
        ViewGroup group = (ViewGroup) view(layout);
        // Checks the count first, so extra children also fail.
        assertEquals(ids.length, group.getChildCount());
        for (int i = 0; i < ids.length; i++)
            assertSame(view(ids[i]), group.getChildAt(i));
    }

    @Test
    public void childrenAddedToEachLayoutShowInFrontOrBehindAndMoveFromTheirOldParent() {
        String linear = page.send("App.getLayout\flinear\f"), frame = page.send("App.getLayout\fframe\f");
        String absolute = page.send("App.getLayout\fabsolute\f");
        String a = button("A"), b = button("B"), c = button("C");
        page.send(frame + ".addOnTop\f" + a);
        page.send(frame + ".addOnBottom\f" + b);
        // addOnTop puts a in front and addOnBottom puts b behind it, so b comes first in child
        // order.
        assertChildren(frame, b, a);
        page.send(absolute + ".addChildFront\f" + a);
        page.send(absolute + ".addChild\f" + c);
        // Adding a to the absolute layout takes it out of the frame; c, added later with addChild,
        // still lands behind a.
        assertChildren(absolute, c, a);
        assertChildren(frame, b);
        page.send(linear + ".addChildView\f" + b);
        page.send(linear + ".addChildToScript\f" + absolute);
        // b moves out of the frame as well, leaving it empty; a layout can be added as a child
        // like any view.
        assertChildren(linear, b, absolute);
        assertChildren(frame);

        page.send(linear + ".applyMargins\f0\f0.1\f0\f0");
        // The second value is a fraction of the screen height: a viewHeight of 800 with 0.1 gives
        // 80 pixels of top padding.
        assertEquals((int) (IOIOScript.viewHeight * 0.1f), view(linear).getPaddingTop());
        page.send("App.addLayout\f" + linear);
        // The layout is attached to the activity's root only after the looper runs.
        page.idle();
        assertSame(page.activity.m_layout, view(linear).getParent());
        // c is shown because the whole chain (absolute, linear, the root) is attached and visible.
        assertTrue(view(c).isShown());
    }

    @Test
    public void removingALayoutTakesItAndTheChildrenAttachedToItOutOfTheScreenAndTheRegistry() {
        String outer = page.send("App.getLayout\flinear\f"), inner = page.send("App.getLayout\fframe\f");
        String child = button("In"), other = button("Other");
        // Links inner to outer, and the next call links child to inner, so removing outer below
        // reaches both.
        page.send(outer + ".attachChild\f" + outer + "\f" + inner + "\f-1");
        page.send(inner + ".setAnchors\f" + inner + "\f" + child + "\f-1");
        page.send("App.addLayout\f" + outer);
        View shown = view(outer);

        // attachLayoutAnimated takes outer off the screen and drops outer, inner and child from
        // the registry.
        page.send("App.attachLayoutAnimated\f" + outer);
        assertEquals(null, shown.getParent());
        for (String id : new String[] {outer, inner, child})
            assertFalse(id, AppConfig.viewRegistry.containsKey(id));
        // A button that is not attached to outer stays registered.
        assertTrue(AppConfig.viewRegistry.containsKey(other));
    }

    @Test
    public void transitionsChangeVisibilityAndEndWithTheirCallback() {
        String linear = page.send("App.getLayout\flinear\f"), frame = page.send("App.getLayout\fframe\f");
        page.send("App.addLayout\f" + linear);
        page.send("App.addLayout\f" + frame);
        // 4 is View.INVISIBLE, so the frame starts hidden.
        page.send(frame + ".setVisibility\f4");
        // Cleared so only the two transitions' callbacks are recorded.
        page.sent.clear();
        page.send(linear + ".dispatchCallback\fSlideToLeft\fOnSlid\f100");
        page.send(frame + ".startAnimation\ffadein\fOnFaded\f100");
        // Each callback receives the transition's name as its argument.
        assertEquals("[_Run(\"OnSlid(\\\"SlideToLeft\\\")\"), _Run(\"OnFaded(\\\"fadein\\\")\")]", page.sent.toString());
        // SlideToLeft leaves the linear layout invisible, while fadein makes the hidden frame
        // visible.
        assertEquals(View.INVISIBLE, view(linear).getVisibility());
        assertEquals(View.VISIBLE, view(frame).getVisibility());
    }

    @Test
    public void scrollViewAndTabsShowTheLayoutsGivenThem() {
        String scroll = page.send("App.getScrollView\f0.8\f0.3\f"), content = page.send("App.getLayout\flinear\f");
        page.send(scroll + ".addChild\f" + content);
        assertChildren(scroll, content);

        // Tab names come comma-separated; each tab gets its own content layout, fetched by name
        // below.
        String tabs = page.send("App.getTabHost\fOne,Two\f");
        page.send(tabs + ".setChangeCallback\fOnTab");
        String two = page.send(tabs + ".getTabContent\fTwo"), b = button("B");
        page.send(two + ".addView\f" + b);
        page.sent.clear();
        // Tabs are indexed from 0, so 1 selects "Two" and the callback receives that name.
        page.send(tabs + ".setCurrentTab\f1");
        assertEquals("[_Run(\"OnTab(\\\"Two\\\")\")]", page.sent.toString());
        // The selected tab shows the content layout that holds b.
        assertSame(view(two), ((TabHost) view(tabs)).getCurrentView());
    }
}

/*
 * Checks the messages XmlMessage reads from the app's resources and its getNextMsg lookup: the
 * list rises strictly by step, getNextMsg returns the first message at or beyond a step, and past
 * the last one it returns a message with step -1 and no text instead of null.
 */
package com.example.junichi.footstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class XmlMessageTest {

    @Test
    public void nextMessageIsTheFirstAtOrPastTheStepThenNone() {
        XmlMessage xmlMessage = new XmlMessage(RuntimeEnvironment.getApplication());
        xmlMessage.readMessages();
        ArrayList<TweetMessage> messages = xmlMessage.getTweetMessages();
        // The first message must come within 10 steps.
        assertTrue(messages.get(0).getStepNo() <= 10);
        for (int i = 1; i < messages.size(); i++) {
            assertTrue(messages.get(i - 1).getStepNo() < messages.get(i).getStepNo());
        }
        TweetMessage first = messages.get(0);
        // A step equal to a message's own step returns that message; one step more moves on to the
        // next.
        assertEquals(first, xmlMessage.getNextMsg(first.getStepNo()));
        assertEquals(messages.get(1), xmlMessage.getNextMsg(first.getStepNo() + 1));

        TweetMessage none = xmlMessage.getNextMsg(messages.get(messages.size() - 1).getStepNo() + 1);
        assertEquals(-1, none.getStepNo());
        assertNull(none.getMessage());
    }
}

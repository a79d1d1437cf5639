/*
 * Holds one message with the step number at which it appears and a person type, serializable so
 * lists can travel in intent extras. The no-argument form gives step -1, which MainActivity treats
 * as no further message.
 */
package com.example.junichi.footstep;

import java.io.Serializable;

/**
 * A message bound to the step number at which it is shown.
 */
public class TweetMessage implements Serializable {
    private int stepNo;
    private int personType;
    private String message;

    public TweetMessage() {
        this.stepNo = -1;
        this.personType = -1;
        this.message = null;
    }

    /**
     * Expects step number and person type as decimal text, then the message.
     */
    public TweetMessage(String[] messageStr) {
        this.stepNo = Integer.parseInt(messageStr[0]);
        this.personType = Integer.parseInt(messageStr[1]);
        this.message = messageStr[2];
    }

    public int getStepNo() {
        return stepNo;
    }

    public int getPersonType() {
        return personType;
    }

    public String getMessage() {
        return message;
    }
}

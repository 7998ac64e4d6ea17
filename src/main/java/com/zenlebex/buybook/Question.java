/*
 * Holds one question, its four answer texts, the correct answer, and the user's choice, which
 * starts at 0.
 */
package com.zenlebex.buybook;

public class Question {
    String id,question,answer_1,answer_2,answer_3,answer_4;
    int true_answer,category,user_answer=0;
}

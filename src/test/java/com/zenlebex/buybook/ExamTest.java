/*
 * Tests the exam flow against the sample book's local files. PreAzmoon sets the term and question
 * count, and AzmoonActivity loads questions from themp/tests.json and scores the answers. Before
 * each test the sample book's files are installed, so nothing has to be downloaded. buyBookOne
 * sets the login flag and records book 1 as owned. The tests show that both are needed for more
 * than five questions. The last tests cover books whose questions are missing and screens that
 * pick the term for the user.
 */
package com.zenlebex.buybook;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.models.Book;
import com.zenlebex.rederbook.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExamTest extends AppTestCase {
    DatabaseManager db;

    @Before
    public void sampleBookOnTheDevice() throws IOException {
        db = new DatabaseManager(app);
        // Puts content, info, index and tests JSON under hb/docs/امثله/themp, where AzmoonActivity
        // reads them.
        installBookFiles("sample", "امثله");
    }

    /**
     * Sets only the login flag in prefs, with no server sign-in, and adds book 1 to the local
     * owned books.
     */
    void buyBookOne() {
        prefs().edit().putBoolean("login", true).apply();
        db.addMyBooks(db.getBook(1));
    }

    /**
     * The exam reads the book, the term and the wanted number of questions from these three
     * extras.
     */
    AzmoonActivity exam(int bookId, int term, int count) {
        return open(AzmoonActivity.class, new Intent(app, AzmoonActivity.class)
                .putExtra("id", bookId).putExtra("term", term).putExtra("count", count));
    }

    @Test
    public void fromTheBookToTheReportCard() {
        buyBookOne();
        DetailsBookActivity details = open(DetailsBookActivity.class, new Intent(app, DetailsBookActivity.class).putExtra("id", 1));
        details.findViewById(R.id.d_azmoonbtn).performClick();
        PreAzmoon setup = (PreAzmoon) follow(nextStarted(details));
        setup.findViewById(R.id.term1).performClick();
        // The count starts at 15. Ten decreases stop at the floor of 5.
        for (int i = 0; i < 10; i++)
            setup.findViewById(R.id.decreas).performClick();
        assertEquals("5", ((TextView) setup.findViewById(R.id.quizCount)).getText().toString());
        setup.findViewById(R.id.start).performClick();
        AzmoonActivity exam = (AzmoonActivity) follow(nextStarted(setup));

        assertEquals(5, exam.list.size());
        int[] answers = {R.id.j1, R.id.j2, R.id.j3, R.id.j4};
        // true_answer is 1-based, so answers[true_answer - 1] is the right option.
        // answers[true_answer % 4] is always the next option, wrapping 4 to j1, so it is always
        // wrong. The fifth question gets no answer. That gives 2 right, 2 wrong and 1 unanswered
        // on the report card.
        for (int q = 0; q < 5; q++) {
            Question question = exam.list.get(q);
            if (q < 2)
                exam.findViewById(answers[question.true_answer - 1]).performClick();
            else if (q < 4)
                exam.findViewById(answers[question.true_answer % 4]).performClick();
            exam.findViewById(R.id.next).performClick();
        }
        assertEquals(View.VISIBLE, exam.findViewById(R.id.end).getVisibility());
        exam.findViewById(R.id.end).performClick();
        exam.findViewById(R.id.karname).performClick();

        android.app.Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) card.findViewById(R.id.trueAnswerCount)).getText().toString());
        assertEquals("2", ((TextView) card.findViewById(R.id.falseAnswerCount)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.noAnserCount)).getText().toString());
    }

    @Test
    public void questionsAreThoseOfTheChosenTerm() {
        buyBookOne();
        AzmoonActivity exam = exam(1, 2, 20);
        // Asking for 20 questions of term 2 returns 7, so the list is capped by the term's
        // questions in the sample data.
        assertEquals(7, exam.list.size());
        for (Question q : exam.list)
            assertEquals(2, q.category);
    }

    @Test
    public void withoutThePurchaseOnlyFiveQuestionsAndTheNotice() {
        prefs().edit().putBoolean("login", true).apply();
        AzmoonActivity exam = exam(1, 1, 20);
        // A signed-in user who does not own the book gets five questions and the visible notice.
        assertEquals(5, exam.list.size());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.message).getVisibility());

        prefs().edit().putBoolean("login", false).apply();
        db.addMyBooks(db.getBook(1));
        // Ownership without the login flag still yields five questions.
        assertEquals("a bought book still needs a signed-in reader", 5, exam(1, 1, 20).list.size());
    }

    @Test
    public void questionCountStaysBetweenFiveAndTwenty() {
        PreAzmoon setup = open(PreAzmoon.class, new Intent(app, PreAzmoon.class).putExtra("id", 1));
        TextView count = setup.findViewById(R.id.quizCount);
        assertEquals("15", count.getText().toString());
        // Eight increases from 15 stop at the ceiling of 20, and twenty decreases stop at the
        // floor of 5.
        for (int i = 0; i < 8; i++)
            setup.findViewById(R.id.increas).performClick();
        assertEquals("20", count.getText().toString());
        for (int i = 0; i < 20; i++)
            setup.findViewById(R.id.decreas).performClick();
        assertEquals("5", count.getText().toString());

        setup.findViewById(R.id.start).performClick();
        // Book 1 offers two terms and none is preselected, so start does nothing until one is
        // tapped.
        assertEquals("no term chosen, no exam", null, nextStarted(setup));
    }

    @Test
    public void aSingleTermIsChosenForTheUser() {
        // Book 15 has one term, so the second option is hidden and term 1 is sent without a tap.
        PreAzmoon setup = open(PreAzmoon.class, new Intent(app, PreAzmoon.class).putExtra("id", 15));
        assertEquals(View.GONE, setup.findViewById(R.id.term2).getVisibility());
        setup.findViewById(R.id.start).performClick();
        assertEquals(1, nextStarted(setup).getIntExtra("term", 0));
    }

    @Test
    public void aBookWithoutQuestionsSaysTheyAreComing() throws IOException {
        Book small = new Book(13, "مکاسب", 0, "", "شیخ انصاری", 0, 1, 0, 49, 2, "0", "", 0);
        ArrayList<Book> books = new ArrayList<>();
        books.add(small);
        db.addbooks(books);
        // Book 13 is stored locally and given the files of the small folder, which the test
        // expects to hold no questions.
        installBookFiles("small", "مکاسب");

        AzmoonActivity exam = exam(13, 1, 15);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the finish posted by the dialog's positive button runs before the check.
        idle();
        assertTrue(exam.isFinishing());
    }

    @Test
    public void aMissingQuestionsFileSaysTheyAreComing() {
        // With tests.json deleted, the exam shows the same notice rather than failing.
        new File(storage(), "hb/docs/امثله/themp/tests.json").delete();
        exam(1, 1, 15);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
    }
}

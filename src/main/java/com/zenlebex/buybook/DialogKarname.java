/*
 * Shows a results sheet for a list of Question objects. Each question gets a row of four option
 * images marking the user's choice and the correct answer, and the dialog shows totals of correct,
 * wrong and unanswered questions.
 */
package com.zenlebex.buybook;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.hozebook.R;

import java.util.ArrayList;

public class DialogKarname extends Dialog {

	public Activity c;
	public Dialog d;
	ArrayList<Question> list = new ArrayList<>();
	/**
	 * Reused for every row. It holds only the current row's four images.
	 */
	ImageView[] gozineha = new ImageView[4];

	public DialogKarname(Activity a,ArrayList<Question> l) {
		super(a);
		c = a;
		this.list=l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_karname);

		LinearLayout ll=(LinearLayout) findViewById(R.id.llkarname);

		TextView trueAnswerCount=(TextView)findViewById(R.id.trueAnswerCount);
		TextView falseAnswerCount=(TextView)findViewById(R.id.falseAnswerCount);
		TextView noAnserCount=(TextView)findViewById(R.id.noAnserCount);

		int t=0;int f=0;int n=0;

		for (int i=0;i<list.size();i++){
			View v= c.getLayoutInflater().inflate(R.layout.row_karname,null);
			LinearLayout row=(LinearLayout)v.findViewById(R.id.scall);
			TextView txt=(TextView)v.findViewById(R.id.q);
			txt.setText("سوال "+(i+1));
			gozineha[0]=(ImageView)v.findViewById(R.id.j1);
			gozineha[1]=(ImageView)v.findViewById(R.id.j2);
			gozineha[2]=(ImageView)v.findViewById(R.id.j3);
			gozineha[3]=(ImageView)v.findViewById(R.id.j4);

			// A user_answer above zero counts as answered. Answers are 1-based, so option k maps
			// to gozineha[k-1]. For example, user_answer 3 with true_answer 1 marks j3 red and j1
			// green and adds one to f.
			if (list.get(i).user_answer>0)
			{
				if (list.get(i).user_answer==list.get(i).true_answer)
				{   gozineha[list.get(i).user_answer-1].setImageResource(R.drawable.cicle_green_answer);
				t++;}
				else{gozineha[list.get(i).user_answer-1].setImageResource(R.drawable.circle_red);
					gozineha[list.get(i).true_answer-1].setImageResource(R.drawable.cicle_green_answer);
					f ++;
				}
			}else{
				n++;
				row.setBackgroundColor(Color.GRAY);
				gozineha[list.get(i).true_answer-1].setImageResource(R.drawable.cicle_green_answer);
			}

			ll.addView(v);
		}
		// t, f and n always add up to the list size, since each question falls in exactly one
		// branch.
		trueAnswerCount.setText(""+t);falseAnswerCount.setText(""+f);noAnserCount.setText(""+n);
	}
}

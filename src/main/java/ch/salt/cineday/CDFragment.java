/*
 * Base fragment for the app's screens, with shared helpers: a styled section header, dp-to-pixel
 * conversion, a way to run work off the main thread and finish on it, a date picker dialog limited
 * to the coming days, and a date formatter that marks Tuesdays as CineDay. The helpers keep no
 * state between calls. Each one reads the hosting activity or its resources, so it needs the
 * fragment to be attached.
 */
package ch.salt.cineday;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import ch.salt.cineday.utilities.TypefaceSpan;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CDFragment extends Fragment {
    /**
     * textSize2 is read with getDimension, which already returns pixels, so it is applied in
     * COMPLEX_UNIT_PX to avoid scaling for density a second time.
     */
    protected TextView sectionHeaderView(String text) {
        TextView retVal = new TextView(getActivity());
        retVal.setText(text);
        retVal.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize2));
        retVal.setTypeface(TypefaceSpan.getSuperior());
        retVal.setTextColor(getResources().getColor(R.color.darkTextColor));
        return retVal;
    }

    /**
     * Result is truncated toward zero, e.g. 10 dp at density 1.5 gives 15, and 1 dp at density 1.5
     * gives 1.
     */
    protected int pixelsFromDP(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
    /**
     * background runs on an AsyncTask worker thread, and ui runs on the main thread after it
     * returns. background must not be null; ui may be. As with any AsyncTask, this must be called
     * on the main thread.
     */
    protected void doInBG(Runnable background, Runnable ui) {
        GenericTask t = new GenericTask();
        t.setBackgroundRunnable(background);
        t.setUiRunnable(ui);
        t.execute();
    }

    private class GenericTask extends AsyncTask<Void, Void, Void> {

        private Runnable backgroundRunnable;
        private Runnable uiRunnable;

        @Override
        protected Void doInBackground(Void... params) {
            // this is the real task we want to do in the background
            backgroundRunnable.run();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // this will be called once the doInBackground() method finished
            if (uiRunnable != null) {
                uiRunnable.run();
            }
        }

        public void setBackgroundRunnable(Runnable backgroundRunnable) {
            this.backgroundRunnable = backgroundRunnable;
        }

        public void setUiRunnable(Runnable uiRunnable) {
            this.uiRunnable = uiRunnable;
        }
    }
    
	/**
	 * The DatePickerDialog is never shown; only its DatePicker is used, inside a title-less Dialog
	 * with its own OK text. A null calendar starts the picker on today; otherwise it starts on
	 * that calendar's date. Selection is limited to the range from now to UserData's
	 * seven-days-from-now date.
	 */
	public Dialog makeDatePicker(final OnDateSetListener listener, Calendar calendar) {

        Calendar c = null;
        if (calendar == null) {
            c = Calendar.getInstance();
        }
        else {
            c = calendar;
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog newFragment = new DatePickerDialog(getActivity(), listener, year, month, day);
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final DatePicker dp = newFragment.getDatePicker();
        dp.setMaxDate(UserData.getInstance().sevenDaysFromNowDate().getTime());
        dp.setMinDate(new Date().getTime() - 8000);  // minimum date set slightly before the current time
        dp.setCalendarViewShown(false);

        // replace the selection divider of each number picker via reflection
        LinearLayout ll1 = (LinearLayout) dp.getChildAt(0);
        // This assumes the picker's first child holds a LinearLayout whose every child is a
        // NumberPicker. If the field is not found, or setting it fails, the default divider stays.
        LinearLayout ll2 = (LinearLayout) ll1.getChildAt(0);
        for (int i=0; i < ll2.getChildCount(); i++) {
            NumberPicker np = (NumberPicker) ll2.getChildAt(i);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(np, getResources().getDrawable(R.drawable.green_divider));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        // Used as a pixel height in the outer layout's params. That layout stacks the picker, a
        // 2-pixel green rule and the OK text.
        int titleHeight = 80;
        LinearLayout l = new LinearLayout(getActivity());
		l.addView(dp);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
		
		View vTitleDivider = new View(getActivity());
		vTitleDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
		vTitleDivider.setBackgroundColor(getResources().getColor(R.color.green));
		l.addView(vTitleDivider);
		TextView ok = new TextView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(pixelsFromDP(10), pixelsFromDP(10), pixelsFromDP(10), pixelsFromDP(10));
		ok.setLayoutParams(layoutParams);
		ok.setGravity(Gravity.CENTER_HORIZONTAL);
		ok.setText("OK");
		ok.setTextColor(getResources().getColor(R.color.green));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read at tap time and the month is zero-based, as DatePicker reports
				// it. The listener is called only through this button.
				listener.onDateSet(dp, dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				dialog.dismiss();
			}
		});
		l.addView(ok);
		dialog.setContentView(l);
		return dialog;
	}

    /**
     * Uses the default locale to give the weekday, a two-digit day, a dot and the full month name.
     * " (CineDay)" is added for Tuesdays, e.g. "Tuesday, 05. <month> (CineDay)" in English.
     */
    protected String localizeCinedayDate(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd. MMMM");
        String localizedDate2 = sdf.format(d);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        boolean isTuesday = (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY);

        if (isTuesday) {
           localizedDate2 += " (CineDay)";
        }
        return localizedDate2;
    }

}

// Stand-in for the material-dialogs library (com.afollestad:material-dialogs). Only the members this
// app calls are here, under the library's own names; the dialog is a plain android.app.Dialog whose
// layout (title, content, progress bar, custom view, buttons) is built in code.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog
{
    private ProgressBar progressBar;

    protected MaterialDialog(Builder builder)
    {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setContentView(createView(builder));
    }

    public void setProgress(int progress)
    {
        if (progressBar != null)
        {
            progressBar.setProgress(progress);
        }
    }

    private int dp(int value)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    private View createView(final Builder builder)
    {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, builder.title != null || builder.content != null ? dp(16) : 0, 0, 0);

        if (builder.title != null)
        {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(dp(24), dp(8), dp(24), dp(8));
            root.addView(title);
        }

        if (builder.showProgress)
        {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(builder.indeterminate ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(24), dp(8), dp(24), dp(16));
            if (builder.indeterminate)
            {
                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                row.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            }
            else
            {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setIndeterminate(false);
                progressBar.setMax(builder.progressMax);
            }
            if (builder.content != null)
            {
                TextView content = new TextView(context);
                content.setText(builder.content);
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                content.setPadding(builder.indeterminate ? dp(16) : 0, 0, 0, dp(8));
                row.addView(content);
            }
            if (!builder.indeterminate)
            {
                row.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            root.addView(row);
        }
        else if (builder.content != null)
        {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            content.setPadding(dp(24), 0, dp(24), dp(16));
            root.addView(content);
        }

        if (builder.customViewRes != 0)
        {
            if (builder.wrapInScrollView)
            {
                ScrollView scroll = new ScrollView(context);
                View custom = LayoutInflater.from(context).inflate(builder.customViewRes, scroll, false);
                scroll.addView(custom);
                root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            else
            {
                View custom = LayoutInflater.from(context).inflate(builder.customViewRes, root, false);
                root.addView(custom);
            }
        }

        if (builder.positiveText != null || builder.negativeText != null)
        {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(dp(8), 0, dp(8), dp(8));
            if (builder.negativeText != null)
            {
                Button negative = new Button(context, null, android.R.attr.borderlessButtonStyle);
                negative.setText(builder.negativeText);
                negative.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (builder.callback != null)
                        {
                            builder.callback.onNegative(MaterialDialog.this);
                        }
                        dismiss();
                    }
                });
                buttons.addView(negative);
            }
            if (builder.positiveText != null)
            {
                Button positive = new Button(context, null, android.R.attr.borderlessButtonStyle);
                positive.setText(builder.positiveText);
                positive.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (builder.callback != null)
                        {
                            builder.callback.onPositive(MaterialDialog.this);
                        }
                        dismiss();
                    }
                });
                buttons.addView(positive);
            }
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    public static class Builder
    {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected ButtonCallback callback;
        protected boolean cancelable = true;
        protected boolean showProgress;
        protected boolean indeterminate;
        protected int progressMax;
        protected int customViewRes;
        protected boolean wrapInScrollView;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder title(CharSequence title)
        {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content)
        {
            this.content = content;
            return this;
        }

        public Builder progress(boolean indeterminate, int max)
        {
            this.showProgress = true;
            this.indeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public Builder cancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public Builder positiveText(CharSequence text)
        {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text)
        {
            this.negativeText = text;
            return this;
        }

        public Builder callback(ButtonCallback callback)
        {
            this.callback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView)
        {
            this.customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public MaterialDialog build()
        {
            return new MaterialDialog(this);
        }

        public MaterialDialog show()
        {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    public abstract static class ButtonCallback
    {
        public ButtonCallback()
        {
        }

        public void onPositive(MaterialDialog dialog)
        {
        }

        public void onNegative(MaterialDialog dialog)
        {
        }
    }
}

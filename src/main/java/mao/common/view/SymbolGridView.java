/*
 * Horizontally scrolling row of tappable symbols. setSymbols rebuilds the row from a list,
 * inflating one item view per symbol, storing the symbol as the view's tag and giving every item
 * the same click listener. On a click the tag becomes a string, the two-character text backslash-n
 * becomes a newline and backslash-t a tab, and the result goes to the registered listener.
 */
package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mao.filebrowser.R;

public class SymbolGridView extends HorizontalScrollView {

    private LinearLayout container;
    private OnSymbolClickListener listener;

    public SymbolGridView(Context context) {
        this(context, null);
    }

    public SymbolGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SymbolGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        addView(container);
    }

    public final void setSymbols(List<CharSequence> symbols) {
        // Earlier items are removed first, so each call replaces the whole row; a null list throws
        // in the loop.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.MATCH_PARENT);
        for (CharSequence symbol:symbols) {
            // Inflated without a parent, so the shared params passed to addView decide the size;
            // each item must contain tv_symbol_display.
            View view = inflater.inflate(R.layout.symbol_item_view, null);
            TextView textView = view.findViewById(R.id.tv_symbol_display);
            textView.setText(symbol);
            view.setTag(symbol);
            view.setOnClickListener(clickListener);
            container.addView(view, params);
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Taps are ignored when no listener is set; any other text is passed on unchanged.
            if (listener != null && v.getTag() != null){
                String symbol = ((CharSequence) v.getTag()).toString();
                if (symbol.equals("\\n")) {
                    symbol = "\n";
                } else if (symbol.equals("\\t")) {
                    symbol = "\t";
                }
                listener.onClick(symbol);
            }
        }
    };

    public interface OnSymbolClickListener {
        void onClick(CharSequence symbol);
    }

    public void setSymbolClick(OnSymbolClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Builds a suggestion popup for an EditText and keeps its rows in step with focus and typing.
 * createPopup copies the full item list into the popup and wires up listeners. A row click writes
 * its label into the field. Gaining focus refills the popup from a preset list through
 * showPopupDelayed, and losing focus hides it. When auto is set, each edit refilters the list.
 * Every path clears and refills the popup's own item list before calling notifyDataSetChanged.
 */
package app.autocomplete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.garberex.appcompat.edittext.COUIEditText;
import com.support.autocomplete.R;
import autocomplete.SuggestionPopup;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteHelper {
    /**
     * Optional matcher used when the text changes. It is read on each edit, so setting it after
     * createPopup still takes effect. When it is null, labels from allItems are matched with a
     * case-sensitive substring test.
     */
    public SuggestionFilter filter;

    @SuppressLint("ClickableViewAccessibility")
    public SuggestionPopup createPopup(Context context,
                                            final EditText  editText,
                                            final List<Suggestion> suggestions,
                                            final List<Suggestion> allItems,
                                            final View.OnFocusChangeListener listener,
                                            final boolean auto
                                            ) {
        // With no items or no field there is no popup. An empty or null suggestions list alone
        // does not stop creation.
        if (allItems == null || allItems.isEmpty() || editText == null) {
            return null;
        }

        // The copy means the later clear() calls on the popup's list never empty the caller's
        // allItems, which the default filter searches on every edit.
        final List<Suggestion> items = new ArrayList<>();
        items.addAll(allItems);

        final SuggestionPopup popup = new SuggestionPopup(context);
        popup.setListPadding(0,
                context.getResources().getDimensionPixelOffset(R.dimen.coui_auto_complete_popup_list_offset_top),
                0,
                context.getResources().getDimensionPixelOffset(R.dimen.coui_auto_complete_popup_list_offset_bottom));
        popup.setItems(items);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores a click position beyond the current filtered list.
                if (i < popup.getItems().size()) {
                    // This is set before setText because setText fires the text watcher at once.
                    // The watcher sees the flag, clears it and dismisses the popup instead of
                    // refiltering on the chosen label.
                    popup.setTextFromSelection(true);
                    Suggestion item = popup.getItems().get(i);
                    editText.setText(item.getLabel());
                }
            }
        });

        View.OnFocusChangeListener tmp = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean bHasFocus) {
                // The caller's listener is chained by hand so that it still runs, and before the
                // popup logic.
                if (listener != null) {
                    listener.onFocusChange(view, bHasFocus);
                }

                // Losing focus hides a showing popup. Gaining focus reshows the preset suggestions
                // only when that list is non-empty; otherwise the popup is left as it is.
                if (!bHasFocus && popup.isShowing()) {
                    popup.dismiss();
                } else if (bHasFocus) {
                    if (suggestions != null && suggestions.size() > 0) {
                        refreshPopup(AutoCompleteHelper.this, popup, suggestions, editText);
                    }
                }
            }
            };

        if (editText instanceof COUIEditText) {
            ((COUIEditText)editText).setEditFocusChangeListener(tmp);
        }
        else {
            editText.setOnFocusChangeListener(tmp);
        }

        // Without auto, typing never filters and the popup changes only on focus gain and clicks.
        if (auto) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 用户输入了文字
                    if (s.length() > 0) {
                        if (popup.isTextFromSelection()) {
                            // 不过滤
                            popup.setTextFromSelection(false);
                            popup.dismiss();
                            return;
                        }

                        // The popup's list is refilled in place. For example, typing "an" keeps
                        // "Banana" and "Mango" but drops "ANT".
                        final List<Suggestion> dataList = popup.getItems();
                        dataList.clear();

                        if (filter != null) {
                            // The filter's result must not be null, because addAll throws on a
                            // null collection.
                            dataList.addAll(filter.afterTextChanged(s));
                        }
                        else {
                            for (Suggestion item : allItems) {
                                if (item.getLabel().contains(s.toString())) {
                                    dataList.add(item);
                                }
                            }
                        }

                        // 重新设置数据
                        popup.notifyDataSetChanged();

                        if (!dataList.isEmpty()) {
                            //  显示
                            if (popup.isShowing()) {
                                // update
                                popup.refresh(editText, false);
                            } else {
                                // show
                                popup.show(editText);
                            }
                        } else {
                            // 找不到，隐藏
                            popup.dismiss();
                        }
                    } else {
                        // 用户重新清空了文字
                        if (suggestions != null && suggestions.size() > 0) {
                            // Clearing the field restores the preset suggestions, or dismisses the
                            // popup when there are none.
                            final List<Suggestion> dataList = popup.getItems();
                            dataList.clear();
                            dataList.addAll(suggestions);
                            // 重新设置数据
                            popup.notifyDataSetChanged();
                            //  显示
                            if (popup.isShowing()) {
                                // update
                                popup.refresh(editText, false);
                            } else {
                                // show
                                popup.show(editText);
                            }
                        } else {
                            popup.dismiss();
                        }
                    }
                }
            });
        }

        return popup;
    }

    /**
     * Fills the popup with suggestions at once but shows it 300 ms later, and only if it was not
     * already showing; suggestions must not be null. The delayed run rechecks focus, visibility
     * and item count, since any of them can change during the wait.
     */
    public final void showPopupDelayed(final SuggestionPopup popup, final List<Suggestion> suggestions, final EditText  editText) {
        if (popup != null && !popup.isShowing()) {
            // 设置输入框内提示项列表
            final List<Suggestion> dataList = popup.getItems();
            dataList.clear();
            dataList.addAll(suggestions);
            // 重新设置数据
            popup.notifyDataSetChanged();
            editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (editText.hasFocus() && !popup.isShowing() && popup.getItems().size() > 0) {
                            popup.show(editText);
                        }
                    }
                }, 300);
        }
    }

    public static void refreshPopup(AutoCompleteHelper helper, SuggestionPopup popup, List<Suggestion> suggestions, EditText editText) {
        helper.showPopupDelayed(popup,
                suggestions,
                editText);
    }

    public static SuggestionFilter filterOf(AutoCompleteHelper helper) {
        return helper.filter;
    }

    /**
     * One popup row. Its label is written into the field on click and searched by the default
     * filter. The adapter hides summary and icon when they are null, and deletable shows a delete
     * button.
     */
    static public class Suggestion {
        public String label;
        public String summary;
        public Drawable icon;
        public boolean deletable;

        public Suggestion(String label, String summary, Drawable icon, boolean deletable) {
            this.label = label;
            this.summary = summary;
            this.icon = icon;
            this.deletable = deletable;
        }

        public static String labelOf(Suggestion suggestion) {
            return suggestion.label;
        }

        public boolean isDeletable() {
            return deletable;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getSummary() {
            return summary;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Called with the field's current non-empty text. The returned suggestions become the popup's
     * rows.
     */
    public interface SuggestionFilter {
        List<Suggestion> afterTextChanged(Editable s);
    }

    public void setFilter(SuggestionFilter filter) {
        this.filter = filter;
    }
}

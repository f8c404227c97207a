/*
 * Holds the summary and title texts and the RecyclerView of the activity list layout, plus the
 * SharedViewModel that the concrete binding gets through setViewModel.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowser.intent.SharedViewModel;

public abstract class BaseActivityListBinding extends ViewDataBinding {
  public final TextView summaryText;

  public final RecyclerView activitiesList;

  public final TextView titleText;

  /**
   * Stays null until setViewModel assigns it.
   */
  protected SharedViewModel mViewModel;

  protected BaseActivityListBinding(Object _bindingComponent, View _root,
      TextView summaryText, RecyclerView activitiesList, TextView titleText) {
    // One observable slot is reserved, which matches slot 0 used by the concrete binding.
    super(_bindingComponent, _root, 1);
    this.summaryText = summaryText;
    this.activitiesList = activitiesList;
    this.titleText = titleText;
  }

  public abstract void setViewModel(SharedViewModel viewModel);
}

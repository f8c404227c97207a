/*
 * Holds the views of the activities layout that callers use directly (an open-as button, the
 * summary and title texts and the activities RecyclerView), plus the SharedViewModel that the
 * concrete binding receives through setViewModel.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowser.intent.SharedViewModel;

public abstract class BaseActivitiesBinding extends ViewDataBinding {
  public final ImageButton openAsButton;

  public final TextView summaryText;

  public final RecyclerView activitiesList;

  public final TextView titleText;

  /**
   * Stays null until setViewModel runs; the concrete binding reads it on each rebind.
   */
  protected SharedViewModel mViewModel;

  protected BaseActivitiesBinding(Object _bindingComponent, View _root,
      ImageButton openAsButton, TextView summaryText, RecyclerView activitiesList,
      TextView titleText) {
    // The last argument reserves one observable slot, which matches the single slot 0 the concrete
    // binding registers into.
    super(_bindingComponent, _root, 1);
    this.openAsButton = openAsButton;
    this.summaryText = summaryText;
    this.activitiesList = activitiesList;
    this.titleText = titleText;
  }

  public abstract void setViewModel(SharedViewModel viewModel);
}

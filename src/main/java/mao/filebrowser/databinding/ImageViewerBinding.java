/*
 * Declares the data binding for the image viewer screen, exposing its HackyViewPager and Toolbar
 * and the ImageViewerViewModel set through the abstract setViewModel.
 */
package mao.filebrowser.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import mao.filebrowser.plugin.imageviewer.HackyViewPager;
import mao.filebrowser.plugin.imageviewer.ImageViewerViewModel;

public abstract class ImageViewerBinding extends ViewDataBinding {
  public final HackyViewPager pager;

  public final Toolbar toolbar;

  protected ImageViewerViewModel mViewModel;

  protected ImageViewerBinding(Object _bindingComponent, View _root,
      HackyViewPager pager, Toolbar toolbar) {
    // 2 is the number of local observable fields this binding reserves.
    super(_bindingComponent, _root, 2);
    this.pager = pager;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(ImageViewerViewModel viewModel);
}

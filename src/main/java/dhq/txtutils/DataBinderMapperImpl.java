/*
 * Connects layout resources to binding classes for the data binding runtime. Both getDataBinder
 * methods translate a resource id into a small local id through INTERNAL_LAYOUT_ID_LOOKUP, check
 * the root view's tag, and build the matching binding. getLayoutId and convertBrIdToString turn
 * tags back into layout ids and BR ids back into names, using two lazily loaded lookup holders.
 * collectDependencies adds the base adapters mapper, so the runtime can also resolve bindings that
 * this mapper does not know.
 */
package dhq.txtutils;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dhq.txtutils.databinding.NeweditfileouterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and 0 must keep
   * meaning "not a layout of this module".
   */
  private static final int LAYOUT_NEWEDITFILEOUTER = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(dhq.txtutils.R.layout.neweditfileouter, LAYOUT_NEWEDITFILEOUTER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId maps to 0, so this method returns null and leaves the layout to other
    // mappers.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_NEWEDITFILEOUTER: {
          // Only the exact tag "layout/neweditfileouter_0" is accepted. A present but different
          // tag throws instead of returning null.
          if ("layout/neweditfileouter_0".equals(tag)) {
            return new NeweditfileouterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for neweditfileouter is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup. Otherwise only the first view's tag is
    // checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so even a known layout whose first view has a tag ends in the
      // null below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverses the layout lookup: "layout/neweditfileouter_0" gives R.layout.neweditfileouter. A
    // null or unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry. For example, 2 gives "TEVM" and 3
    // gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Must list the same id/name pairs as the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "ClickRequest");
      sKeys.put(2, "TEVM");
    }
  }

  /**
   * Keys must match the tag string checked in getDataBinder.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/neweditfileouter_0", dhq.txtutils.R.layout.neweditfileouter);
    }
  }
}

// Stands in for androidx.databinding.DataBinderMapperImpl, which the data binding compiler generates per
// app: DataBindingUtil loads it by this name and asks it for the app's bindings (dhq.filemanagerforandroid's
// mapper, which collects dhq.txtutils' mapper for the text editor's layout).
package androidx.databinding;

/** The app's merged data binder mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new dhq.filemanagerforandroid.DataBinderMapperImpl());
    }
}

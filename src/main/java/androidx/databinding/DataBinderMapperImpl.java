package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil loads: the mapper of this app's layouts.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new mao.filebrowser.DataBinderMapperImpl());
    }
}

/*
 * Base class giving subclasses a shared PreferenceHelper and a Gson that writes only @Expose
 * fields, includes nulls and skips inner classes.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

public abstract class Model {

    PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
    Gson gson = new GsonBuilder()
            .disableInnerClassSerialization()
            .excludeFieldsWithoutExposeAnnotation()
            .serializeNulls()
            .create();
}

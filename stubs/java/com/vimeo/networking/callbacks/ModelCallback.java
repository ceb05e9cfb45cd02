// Stand-in for the Vimeo networking library (not served here): the answer to a request for one model object.
package com.vimeo.networking.callbacks;

import com.vimeo.networking.model.error.VimeoError;

public abstract class ModelCallback<T> {

    private final Class<T> modelClass;

    public ModelCallback(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    public abstract void success(T model);

    public abstract void failure(VimeoError error);
}

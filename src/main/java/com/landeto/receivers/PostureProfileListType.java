package com.landeto.receivers;

import com.landeto.modelobjects.PostureProfileObject;

import java.util.ArrayList;

import types.TypeReference;

/**
 * Subclassing keeps ArrayList<PostureProfileObject> available at runtime for deserialisation.
 */
class PostureProfileListType extends TypeReference<ArrayList<PostureProfileObject>> {
    PostureProfileListType(PostureCheckReceiver receiver) {
        super();
    }
}

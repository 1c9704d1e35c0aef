/*
 * Gson type token capturing ArrayList<PostureProfileObject>, so stored posture profile JSON can be
 * read as a typed list.
 */
package com.landeto.receivers;

import com.landeto.modelobjects.PostureProfileObject;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

class PostureProfileListType extends TypeToken<ArrayList<PostureProfileObject>> {
    PostureProfileListType(PostureCheckReceiver receiver) {
        super();
    }
}

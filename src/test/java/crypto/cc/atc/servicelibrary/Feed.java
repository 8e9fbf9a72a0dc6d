package crypto.cc.atc.servicelibrary;

import crypto.cc.atc.servicelibrary.basemodels.BusinessObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A model as the app's feeds have them: an id and a list of items. */
public class Feed extends BusinessObject {

    String id;
    ArrayList<Item> data;

    public static class Item implements Serializable {
        String name;
    }
}

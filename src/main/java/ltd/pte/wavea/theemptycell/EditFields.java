/*
 * EDIT rows add entries, loadScene clears them all, and confirmField answers every open field at
 * once. While any entry remains, a tap cannot end the key wait.
 */
package ltd.pte.wavea.theemptycell;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The scene's edit fields, field id to visibility mode. A field awaits its text until released.
 * Every field is typed into the layout's one EditText.
 */
final class EditFields {
    private final Map<String, Integer> fields = new ConcurrentHashMap<String, Integer>();

    Map<String, Integer> getFields() {
        return fields;
    }

    /**
     * Always returns R.id.edit_text, whatever id is passed, because all fields share the layout's
     * one EditText.
     */
    int getViewId(int id) {
        return R.id.edit_text;
    }

    int getMode(int id) {
        return fields.get(String.valueOf(id));
    }

    void release(int id) {
        fields.remove(String.valueOf(id));
    }
}

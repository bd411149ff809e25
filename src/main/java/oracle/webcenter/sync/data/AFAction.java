package oracle.webcenter.sync.data;

import java.io.Serializable;

/**
 * An action an action-framework application adds to items: shown in a menu or on selection, as a
 * UI page or a direct call, optionally only where its evaluate expression holds.
 */
public class AFAction implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AFActionTriggerEnum {
        MENU,
        SELECT
    }

    public enum AFActionTypeEnum {
        UI,
        DIRECT
    }

    private final String id;
    private final String name;
    private String displayName;
    private final AFActionTypeEnum type;
    private final AFActionTriggerEnum trigger;
    private final String evaluate;
    private final AFInvoke invoke;

    public AFAction(String id, String name, AFActionTypeEnum type, AFActionTriggerEnum trigger, String evaluate, AFInvoke invoke) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.trigger = trigger;
        this.evaluate = evaluate;
        this.invoke = invoke;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public AFActionTypeEnum getType() {
        return type;
    }

    public AFActionTriggerEnum getTrigger() {
        return trigger;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public AFInvoke getInvoke() {
        return invoke;
    }
}

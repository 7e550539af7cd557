package com.samsung.lighting.domain.model;

/**
 * One row of the More menu (MenuInteractor builds them, MoreSettingsAdapter shows them): a title,
 * an icon, the screen it opens, and the privilege id that must be held for it to show (0 for
 * rows every user sees). View type 1 is a divider row.
 */
public class MoreMenuItem {
    private long privilegeId;
    private String title;
    private Class<?> activityClass;
    private int iconResource;
    private int viewType;
    private boolean dividerVisible = true;

    public void setPrivilegeId(long privilegeId) {
        this.privilegeId = privilegeId;
    }

    public long getPrivilegeId() {
        return privilegeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }
}

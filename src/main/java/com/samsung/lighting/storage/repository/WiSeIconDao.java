package com.samsung.lighting.storage.repository;

import com.samsung.lighting.domain.model.WiSeIcon;

import java.util.ArrayList;

/**
 * Reads return WiSeIcon models or lists. Writes return long, except saveIcon, clearIcons and
 * deleteIconsOfOrganization, which return nothing.
 */
public interface WiSeIconDao {

    ArrayList<WiSeIcon> getIconsOfType(int type);
    void saveIcon(WiSeIcon icon);
    public long deleteIconById(int iconId);

    ArrayList<WiSeIcon> getIcons();

    WiSeIcon getIconByIdAndType(long orgId, int type);

    public long updateIcon(WiSeIcon icon);

    public boolean hasIcon(long tempId);

    public void clearIcons();

    public void deleteIconsOfOrganization(long orgId);
    WiSeIcon getFirstIcon();
    long insertIcon(WiSeIcon icon);

    public void setIconErrorCode(int iconId, int errorCode);

    ArrayList<WiSeIcon> getAllIcons();
    public ArrayList<WiSeIcon> listIcons();
}

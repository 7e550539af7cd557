/*
 * Declares the contract linking users to organizations through WiSeUserOrgAssociation rows,
 * addressed by model or by a (userId, orgId) pair; getOrganizationsOfUser returns organizations
 * instead of links.
 */
package com.samsung.lighting.storage.repository;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;

import java.util.ArrayList;
import java.util.List;

public interface WiSeUserOrgAssociationDao {
    long insertUserOrgAssociation(WiSeUserOrgAssociation userOrganization);

    List<WiSeOrganization> getOrganizationsOfUser(long userId);

    long updateUserOrgAssociation(WiSeUserOrgAssociation userOrganization);

    long deleteUserOrgsOfUser(long userId);

    ArrayList<WiSeUserOrgAssociation> getAllUserOrgAssociations();

    /**
     * Overloaded with the (userId, orgId) form, and both return long.
     */
    long deleteUserOrgAssociation(WiSeUserOrgAssociation userOrganization);

    WiSeUserOrgAssociation getUserOrgAssociation(long userId, long orgId);
    long deleteUserOrgs(long orgId);
    public long deleteUserOrgAssociation(long userId, long orgId);
}

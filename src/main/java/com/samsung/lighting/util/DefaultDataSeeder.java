/*
 * Seeds local storage with a default organization and eight each of default groups, scenes and
 * schedules. createDefaultOrganization stores the new organization's id in preferences under
 * "sub_org", and createGroup and createDefaultSchedules read that key back, so the organization
 * has to be created first for the other records to carry its id. Each random id is redrawn by
 * recursion until the matching DAO reports no clash. Each public method opens its own store object
 * from the saved Context.
 */
package com.samsung.lighting.util;

import android.content.Context;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.repository.WiSeScheduleDao;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.MeshIdValidator;

import java.util.Random;

public class DefaultDataSeeder {
  private static final String CLASS_NAME = "com.samsung.lighting.util.m";
  private Context context;
  /**
   * Shared preference store that createGroup reads "sub_org", "network_id1" and "network_key"
   * from, and that createDefaultOrganization writes "sub_org" into.
   */
  private PreferenceStore preferences;

  public DefaultDataSeeder(Context context) {
    this.context = context;
    this.preferences = new PreferenceStore(context);
  }

  /**
   * Picks a value from 0 to 15 that hasScheduleWithMeshId does not report as taken. Each retry recurses,
   * so at least one of the 16 values must be free.
   */
  private int randomColorIndex(WiSeScheduleDao wiSeScheduleDao) {
    int nextInt = new Random().nextInt(16);
    // createDefaultSchedules uses the chosen value as a schedule's zone id and its negation as the
    // cloud id.
    return wiSeScheduleDao.hasScheduleWithMeshId(nextInt) ? randomColorIndex(wiSeScheduleDao) : nextInt;
  }

  /**
   * The random id is negated before the collision check. Retries recurse until hasGroup
   * reports no clash for this type.
   */
  private long generateGroupId(int groupType) {
    // A new GroupStorage is opened on every attempt, because each retry calls this method again
    // from the start.
    WiSeGroupDao groupDao = new GroupStorage(this.context);
    long randomShortId = Utility.randomShortId() * -1;
    return groupDao.hasGroup(randomShortId, groupType) ? generateGroupId(groupType) : randomShortId;
  }

  /**
   * Unlike group cloud ids, organization ids are not negated; a new value is drawn until
   * hasOrganization reports it unused.
   */
  private long generateOrganizationId(WiSeOrganizationDao wiSeOrganizationDao) {
    long randomShortId = Utility.randomShortId();
    return wiSeOrganizationDao.hasOrganization(randomShortId) ? generateOrganizationId(wiSeOrganizationDao) : randomShortId;
  }

  private WiSeGroup createGroup(int groupType, int index) {
    WiSeGroup wiSeGroup = new WiSeGroup();
    wiSeGroup.setGroupType(groupType);
    // The index is zero-based, so createDefaultScenes (type 3) produces "Scene 1" to "Scene 8" and
    // createDefaultGroups (type 0) produces "Group 1" to "Group 8".
    wiSeGroup.setName((groupType == 3 ? "Scene " : "Group ") + (index + 1));
    wiSeGroup.setCloudId(generateGroupId(groupType));
    // The location id comes from resolveNetworkId, so it has passed MeshIdValidator and is not yet
    // used by a group of the same type.
    wiSeGroup.setLocationId(resolveNetworkId(groupType));
    wiSeGroup.setTimestamp(System.currentTimeMillis());
    wiSeGroup.setLastUpdated(System.currentTimeMillis());
    wiSeGroup.setFlags(16);
    wiSeGroup.setPriority(0);
    wiSeGroup.setIconId(10);
    wiSeGroup.setHue(40);
    wiSeGroup.setTemperature(40);
    wiSeGroup.setBrightness(50);
    wiSeGroup.setSaturation(0);
    wiSeGroup.setColor(40);
    wiSeGroup.setEnabled(false);
    wiSeGroup.setNetworkId(1);
    wiSeGroup.setMemberCount(0);
    // This later call replaces the color of 40 set above, so the stored color is -65536; likewise
    // the temperature ends as 50, not 40.
    wiSeGroup.setColor(-65536);
    wiSeGroup.setSceneId(512);
    wiSeGroup.setTemperature(50);
    // Reads the id that createDefaultOrganization saved, which links each seeded group to that
    // organization.
    wiSeGroup.setOrganizationId(this.preferences.getLong("sub_org")); // organization_id
    // Replaces the member count of 0 set above with the "network_id1" preference narrowed to int;
    // a long outside int range wraps.
    wiSeGroup.setMemberCount((int) this.preferences.getLong("network_id1"));
    wiSeGroup.setNetworkKey(this.preferences.getString("network_key"));
    return wiSeGroup;
  }

  /**
   * Maps indexes 0 to 7 to the words One to Eight after the prefix, e.g. ("Room", 2) gives "Room
   * Three"; any other index, including negatives, returns the prefix unchanged.
   */
  private String buildNumberedName(String prefix, int index) {
    StringBuilder sb;
    String suffix;
    switch (index) {
      case 0:
        sb = new StringBuilder();
        sb.append(prefix);
        suffix = " One";
        break;
      case 1:
        sb = new StringBuilder();
        sb.append(prefix);
        suffix = " Two";
        break;
      case 2:
        sb = new StringBuilder();
        sb.append(prefix);
        suffix = " Three";
        break;
      case 3:
        sb = new StringBuilder();
        sb.append(prefix);
        suffix = " Four";
        break;
      case 4:
        sb = new StringBuilder();
        sb.append(prefix);
        suffix = " Five";
        break;
      case 5:
        sb = new StringBuilder();
        sb.append(prefix);
        suffix = " Six";
        break;
      case 6:
        sb = new StringBuilder();
        sb.append(prefix);
        suffix = " Seven";
        break;
      case 7:
        sb = new StringBuilder();
        sb.append(prefix);
        suffix = " Eight";
        break;
      default:
        return prefix;
    }
    sb.append(suffix);
    return sb.toString();
  }

  // retries until the id is valid and not yet used by a group of this type
  private int resolveNetworkId(int groupType) {
    WiSeGroupDao groupDao = new GroupStorage(this.context);
    // The random id is narrowed to int before it is validated and stored as a location id.
    int randomShortId = (int) Utility.randomShortId();
    boolean hasGroupOfType = groupDao.hasGroupOfType(randomShortId, groupType);
    // An id that fails MeshIdValidator or is already used by a group of this type causes a
    // recursive redraw, whose result replaces this one.
    if (!MeshIdValidator.isValidId(randomShortId) || hasGroupOfType) {
      randomShortId = resolveNetworkId(groupType);
      // Logs once per retry level, each time with the id that the deeper call finally accepted.
      Logger.d(CLASS_NAME, "CALled : " + randomShortId);
    }
    return randomShortId;
  }

  public void createDefaultOrganization() {
    WiSeOrganizationDao organizationDao = new OrganizationRepository(this.context);
    WiSeOrganization wiSeOrganization = new WiSeOrganization();
    wiSeOrganization.setOrganizationId(generateOrganizationId(organizationDao));
    wiSeOrganization.setPriority(0);
    wiSeOrganization.setTimestamp(System.currentTimeMillis());
    wiSeOrganization.setLastUpdated(System.currentTimeMillis());
    wiSeOrganization.setFlags(11);
    // The organization takes its network key, Base64-encoded, and its network id from the network
    // info loaded here.
    WiseNetworkInfo wiseNetworkInfo = Utility.loadNetworkInfo(this.context);
    wiSeOrganization.setNetworkKey(Base64Utils.encode(wiseNetworkInfo.getNetworkKey()));
    // The network id is stored in the organization's updatedAt field.
    wiSeOrganization.setUpdatedAt(wiseNetworkInfo.getNetworkId());
    wiSeOrganization.setName("Home");
    // The id is saved to preferences before the insert, so the group and schedule seeders can read
    // it.
    this.preferences.putLong("sub_org", wiSeOrganization.getOrganizationId());
    organizationDao.insertOrganization(wiSeOrganization);
  }

  public void createDefaultGroups() {
    WiSeGroupDao groupDao = new GroupStorage(this.context);
    // Creates eight type-0 groups with indexes 0 to 7, each inserted before the next is built, so
    // each later id check also sees the earlier groups.
    for (int i = 0; i < 8; i++) {
      groupDao.insertGroup(createGroup(0, i));
    }
  }

  public void createDefaultScenes() {
    WiSeGroupDao groupDao = new GroupStorage(this.context);
    // Same as createDefaultGroups but with type 3, which names each record "Scene n" instead of
    // "Group n".
    for (int i = 0; i < 8; i++) {
      groupDao.insertGroup(createGroup(3, i));
    }
  }

  public void createDefaultSchedules() {
    WiSeScheduleDao scheduleDao = new ScheduleStore(this.context);
    for (int i = 0; i < 8; i++) {
      WiSeSchedule wiSeSchedule = new WiSeSchedule();
      wiSeSchedule.setName("Schedule " + (i + 1));
      wiSeSchedule.setPriority(0);
      wiSeSchedule.setFlags(51);
      wiSeSchedule.setStartDate(0L);
      wiSeSchedule.setEndDate(0L);
      // Each schedule is inserted before the next iteration, so randomColorIndex can see the zone
      // ids already used; the eight schedules therefore take eight of the sixteen values 0 to 15.
      wiSeSchedule.setZoneId(randomColorIndex(scheduleDao));
      // The cloud id is the negated zone id, e.g. zone 5 gives cloud id -5 and zone 0 gives 0.
      wiSeSchedule.setCloudId((long) (wiSeSchedule.getZoneId() * -1));
      // The organization id saved under "sub_org" is stored as a decimal string in description2,
      // read through a new PreferenceStore on each iteration.
      wiSeSchedule.setDescription2(String.valueOf(new PreferenceStore(this.context).getLong("sub_org")));
      scheduleDao.insertSchedule(wiSeSchedule);
    }
  }
}

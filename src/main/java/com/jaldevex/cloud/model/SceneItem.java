package com.jaldevex.cloud.model;

/**
 * An entry of a scene list. No caller reads a member of it yet.
 */
public class SceneItem {
}

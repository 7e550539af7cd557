package com.samsung.lighting.domain.model;

public class BeaconDetails {
}

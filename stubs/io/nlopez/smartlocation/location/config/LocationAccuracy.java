// Stand-in for the SmartLocation library (io.nlopez.smartlocation), which no registry here serves.
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH, MEDIUM
}

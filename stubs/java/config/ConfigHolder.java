// Stands in for a library object a merged lambda captures and only null-checks.
package config;

public final class ConfigHolder {
}

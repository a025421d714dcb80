// Stand-in for Chromium's boundary interface of a page message.
package org.chromium.support_lib_boundary;

public interface WebMessageBoundaryInterface {
    String getData();
}

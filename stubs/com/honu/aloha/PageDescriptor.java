// Stand-in for the welcome-screen library, which the registries here don't serve: one page's
// heading, body, picture and background colour, as resource ids.
package com.honu.aloha;

public class PageDescriptor {
    final int heading;
    final int body;
    final int picture;
    final int color;

    public PageDescriptor(int heading, int body, int picture, int color) {
        this.heading = heading;
        this.body = body;
        this.picture = picture;
        this.color = color;
    }
}

// Stand-in for AppIntro (com.github.paolorotolo.appintro, the AndroidX line): a slide whose
// background the intro blends into the next slide's while the user swipes.
package com.github.paolorotolo.appintro;

public interface ISlideBackgroundColorHolder {
    int getDefaultBackgroundColor();

    void setBackgroundColor(int backgroundColor);
}

// Stand-in for MPAndroidChart 3.0.x's Description, written from the app's calls (setEnabled only; none is drawn).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

package com.beldevio.android.appexe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.beldevio.android.appexe.core.AppExeMain;
import com.dd.plist.NSDictionary;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The map part on the map stand-in, with the app definition in src/test/apps/map:
 * labels out and log, and the GoogleMap part "map" at 35.68,139.76, zoom 12.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {
    private AppExeMain main;

    @Before
    public void setUp() throws Exception {
        main = AppRun.start("map");
    }

    private String out() {
        return AppRun.texts(main).get(0);
    }

    /** Runs one action the way a tap runs its actions; params as key, value pairs. */
    private static void run(Map<String, Object> actions, String method, Object... params) {
        NSDictionary action = AppRun.action(method, params);
        action.put("actions", actions);
        AppRun.run(action);
        AppRun.idle(500);
    }

    private static List<Object> setOut(String value) {
        return List.of(Map.of("method", "setMainValue", "params", Map.of("name", "out", "value", value)));
    }

    /** The stand-in map of the part, as the part gets it. */
    static GoogleMap map(AppExeMain main) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppRun.idle(10);
        return map[0];
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String camera(GoogleMap map) {
        CameraPosition c = map.getCameraPosition();
        return c.target.latitude + "," + c.target.longitude + " z" + c.zoom;
    }

    /** The markers the map shows: title@latitude,longitude. */
    @SuppressWarnings("unchecked")
    static List<String> markers(AppExeMain main) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Marker m : (List<Marker>) field(map(main), "markers")) {
            titles.add(m.getTitle() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return titles;
    }

    private static List<String> spotRows() {
        return AppRun.query("SELECT markerid || ' ' || title || ' ' || locname FROM spotdetail ORDER BY id");
    }

    /** A finger down and up at (x, y) of the map's frame. */
    private void tap(float x, float y) {
        View frame = main.findViewById(R.id.activity_map);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle(500);
    }

    /** The part loads; pins, their info-window buttons and their spot rows; spot markers on load. */
    @Test
    @SuppressWarnings("unchecked")
    public void mapPart() throws Exception {
        GoogleMap map = map(main);
        assertEquals("map loaded", out());
        assertEquals("35.68,139.76 z12.0", camera(map));
        Map<String, Object> buttons = Map.of("LeftButtonClicked", setOut("left [markerid] [title] [locname]"),
                "RightButtonClicked", setOut("right"));
        run(buttons, "addPinMarker", "name", "map", "markerid", "tower", "lattitude", "35.6586", "longitude", "139.7454",
                "title", "Tower", "subtitle", "Minato", "canShowCallout", "true", "leftView", "infodark", "rightView",
                "detaildisclosure");
        // park has its own actions and no buttons
        run(Map.of("LeftButtonClicked", setOut("park left")), "addPinMarker", "name", "map", "markerid", "park",
                "lattitude", "35.7148", "longitude", "139.7967", "title", "Park", "subtitle", "Taito", "canShowCallout",
                "true");
        assertEquals(List.of("Tower@35.6586,139.7454", "Park@35.7148,139.7967"), markers(main));
        assertEquals(List.of("tower Tower Minato", "park Park Taito"), spotRows());

        // a tap on the pin shows its info window, whose buttons run the pin's actions
        Marker tower = ((List<Marker>) field(map, "markers")).get(0);
        float dp = main.getResources().getDisplayMetrics().density;
        Point p = map.getProjection().toScreenLocation(tower.getPosition());
        tap(p.x, p.y - 20 * dp);
        View window = (View) field(map, "infoWindow");
        assertEquals(List.of("Tower", "Minato"), AppRun.texts(window));
        p = map.getProjection().toScreenLocation(tower.getPosition());
        float left = p.x - window.getWidth() / 2f;
        float top = p.y - (int) (59 * dp + 0.5f) - window.getHeight();
        for (int id : new int[] {R.id.imageView2, R.id.imageView3}) {
            View b = window.findViewById(id);
            float x = left + b.getWidth() / 2f;
            float y = top + b.getHeight() / 2f;
            for (View v = b; v != window; v = (View) v.getParent()) {
                x += v.getLeft();
                y += v.getTop();
            }
            tap(x, y);
            assertEquals(id == R.id.imageView2 ? "left tower Tower Minato" : "right", out());
        }
        // park's window shows none of tower's buttons
        Marker park = ((List<Marker>) field(map, "markers")).get(1);
        p = map.getProjection().toScreenLocation(park.getPosition());
        tap(p.x, p.y - 20 * dp);
        window = (View) field(map, "infoWindow");
        assertEquals(List.of("Park", "Taito"), AppRun.texts(window));
        assertNull(window.findViewById(R.id.imageView2).getBackground());
        assertNull(window.findViewById(R.id.imageView3).getBackground());

        // removeMarker drops the pin and its row; the stored pins show when the map loads again
        run(Map.of(), "removeMarker", "name", "map", "markerid", "tower");
        assertEquals(List.of("Park@35.7148,139.7967"), markers(main));
        assertEquals(List.of("park Park Taito"), spotRows());
        main = AppRun.start("map");
        assertEquals(List.of("Park@35.7148,139.7967"), markers(main));
        run(Map.of(), "removeMarkers", "name", "map");
        assertEquals(List.of(), markers(main));
        assertEquals(List.of(), spotRows());
    }

    /** The target scope shows the camera's place; setMainValue moves the map, setValue Scale zooms it. */
    @Test
    public void scopeAndMoves() throws Exception {
        String tabs = "\n\n\n\n\n\n\n";
        run(Map.of(), "openTargetScope", "name", "map");
        assertTrue(AppRun.texts(main).containsAll(List.of(tabs + "35.68", tabs + "139.76")));
        run(Map.of(), "setMainValue", "name", "map", "value", "34.69,135.5");
        assertEquals("34.69,135.5 z12.0", camera(map(main)));
        assertTrue(AppRun.texts(main).containsAll(List.of(tabs + "34.69", tabs + "135.5")));
        run(Map.of(), "setValue", "name", "map", "key", "Scale", "value", "15");
        assertEquals("34.69,135.5 z15.0", camera(map(main)));
        run(Map.of(), "closeTargetScope", "name", "map");
        assertEquals(List.of("map loaded", "-"), AppRun.texts(main));
    }

    /** Google's endpoints can't be reached, so showRoute and showLocationInfo take their error branches, at once. */
    @Test
    public void routeAndPlaceErrors() {
        long start = System.nanoTime();
        run(Map.of("success", setOut("route"), "error", setOut("no route")), "showRoute", "name", "map", "fromLocation",
                "Tokyo Station", "toLocation", "Ueno", "trafic", "car");
        assertEquals("no route", out());
        run(Map.of("success", setOut("place"), "error", setOut("no place")), "showLocationInfo", "name", "map",
                "locationName", "Tokyo Tower");
        assertEquals("no place", out());
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
    }
}

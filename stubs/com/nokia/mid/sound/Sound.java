// Stand-in for a phone library that is not served (Nokia UI API, com.nokia.mid.sound.Sound).
// The game uses it only as a field type, so it has no members.
package com.nokia.mid.sound;

/**
 * Nokia's Sound plays tones and sound data; this stub has no methods.
 */
public class Sound {
}

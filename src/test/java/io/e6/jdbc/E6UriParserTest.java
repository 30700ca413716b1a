package io.e6.jdbc;

import io.e6.jdbc.common.Quoting;
import io.e6.jdbc.exception.InvalidUrlException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class E6UriParserTest {

  @Test
  void parsesHostPortAndAttributes() {
    E6URI e6Uri = new E6UriParser("jdbc:e6://engine.example:9000/?database=sales&catalog=glue&cluster-uuid=c-1"
        + "&secure=true&auto-resume=false&identify-planner=true&quoting=BACK_TICK"
        + "&CURRENT_USER_FOR_IMPERSONATION=alice").parse();
    assertEquals("engine.example", e6Uri.getHost());
    assertEquals(9000, e6Uri.getPort());
    assertEquals("sales", e6Uri.getSchema());
    assertEquals("glue", e6Uri.getCatalog());
    assertEquals("c-1", e6Uri.getClusterUUID());
    assertTrue(e6Uri.isSecureChannel());
    assertFalse(e6Uri.shouldAutoResume());
    assertTrue(e6Uri.shouldIdentifyPlanner());
    assertEquals(Quoting.BACK_TICK, e6Uri.getQuoting());
    assertEquals("alice", e6Uri.getCurrentUserForImpersonation());
  }

  @Test
  void defaultsWhenAttributesAreAbsent() {
    E6URI e6Uri = new E6UriParser("jdbc:e6://h:1?secure=false").parse();
    assertEquals(Quoting.DOUBLE_QUOTE, e6Uri.getQuoting());
    assertTrue(e6Uri.shouldAutoResume());
    assertFalse(e6Uri.shouldIdentifyPlanner());
    assertEquals("", e6Uri.getSchema());
  }

  @Test
  void refusesMalformedUrls() {
    assertEquals("Not a valid port: x1",
        assertThrows(InvalidUrlException.class, () -> new E6UriParser("jdbc:e6://h:x1").parse()).getMessage());
    assertEquals("Unable to set attributes",
        assertThrows(InvalidUrlException.class, () -> new E6UriParser("jdbc:e6://h:1/?database").parse()).getMessage());
    assertEquals("There is no host provided",
        assertThrows(InvalidUrlException.class, () -> new E6UriParser("jdbc:e6://:1").parse()).getMessage());
    assertEquals("There is no port provided",
        assertThrows(InvalidUrlException.class, () -> new E6UriParser("jdbc:e6://h/?a=b").parse()).getMessage());
    assertThrows(InvalidUrlException.class, () -> new E6UriParser("h:1").parse());
    E6URI e6Uri = new E6UriParser("jdbc:e6://h:1/?quoting=back_tick").parse();
    assertTrue(assertThrows(IllegalArgumentException.class, e6Uri::getQuoting).getMessage()
        .contains("[DOUBLE_QUOTE, BACK_TICK]"));
  }
}

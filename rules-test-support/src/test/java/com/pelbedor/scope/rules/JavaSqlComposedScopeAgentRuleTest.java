package com.pelbedor.scope.rules;

import com.pelbedor.scope.reporter.internal.remote.model.ScopeData;
import com.pelbedor.scope.reporter.internal.remote.model.ScopeSpan;
import com.pelbedor.scope.utils.tag.TagKeys;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

public class JavaSqlComposedScopeAgentRuleTest extends AbstractComposedScopeAgentRuleTest<JavaSqlComposedScopeAgentRule> {

  @Override
  protected JavaSqlComposedScopeAgentRule newInstance() {
    return new JavaSqlComposedScopeAgentRule();
  }

  @Override
  protected boolean mustCreatePreviousSpan() {
    return true;
  }

  @Test
  public void tracesStatementsAndCommitsOnH2() throws Exception {
    instrumentedTracing(() -> {
      try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:scope-rules", "sa", "")) {
        connection.createStatement().executeUpdate("CREATE TABLE PEOPLE (ID INT, NAME VARCHAR(20))");
        connection.setAutoCommit(false);
        final PreparedStatement insert = connection.prepareStatement("INSERT INTO PEOPLE VALUES (?, ?)");
        insert.setInt(1, 7);
        insert.setString(2, "Ada");
        insert.executeUpdate();
        connection.commit();
        // The quoted "?" is no placeholder.
        final PreparedStatement select = connection.prepareStatement("SELECT * FROM PEOPLE WHERE NAME = '?' OR ID = ?");
        select.setInt(1, 7);
        select.executeQuery().close();
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    });

    final ArgumentCaptor<ScopeData> captor = ArgumentCaptor.forClass(ScopeData.class);
    verify(flushGlobalTracer(), atLeastOnce()).send(captor.capture());
    final List<ScopeSpan> spans = new ArrayList<>();
    for (ScopeData data : captor.getAllValues()) {
      spans.addAll(data.getSpans());
    }
    final Map<String, ScopeSpan> spansByOperation = intoSpanMapBasedOnOperationNames(spans);
    assertThat(spansByOperation).containsKeys("H2:CREATE", "H2:INSERT", "H2:COMMIT", "H2:SELECT");
    for (String operation : new String[]{"H2:CREATE", "H2:INSERT", "H2:COMMIT", "H2:SELECT"}) {
      assertDbSpan(spansByOperation.get(operation));
    }
    assertThat(spansByOperation.get("H2:INSERT").getTags().get(TagKeys.DB.DB_STATEMENT))
      .isEqualTo("INSERT INTO PEOPLE VALUES (7, 'Ada')");
    assertThat(spansByOperation.get("H2:SELECT").getTags().get(TagKeys.DB.DB_STATEMENT))
      .isEqualTo("SELECT * FROM PEOPLE WHERE NAME = '?' OR ID = 7");
  }
}

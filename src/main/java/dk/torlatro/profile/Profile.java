/*
 * Named profile that holds entries and conditions. findCondition scans the conditions in array
 * order and returns the first whose name equals the argument, or null when none matches.
 */
package dk.torlatro.profile;

public final class Profile
{
  protected String name;
  protected ProfileEntry[] entries;
  protected Condition[] conditions;

  public final Condition findCondition(String cname)
  {
    Condition cond = null;

    for (int i = 0; i < conditions.length; i++)
    {
      if (conditions[i].name.equals(cname))
      {
        cond = conditions[i];
        break;
      }
    }

    return cond;
  }

  public final String getName()
  {
    return name;
  }

  public final Condition[] getConditions()
  {
    return conditions;
  }

  public final ProfileEntry[] getEntries()
  {
    return entries;
  }
}

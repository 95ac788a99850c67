// Stand-in for the host class mezz.jei.api.registration.IRecipeCatalystRegistration: a plain replacement, not the original.
package mezz.jei.api.registration;

public class IRecipeCatalystRegistration {
}

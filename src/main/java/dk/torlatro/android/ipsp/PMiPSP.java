package dk.torlatro.android.ipsp;

public class PMiPSP
{
}
